/*
 * Describes one picture attached to a form, as Gson reads it from JSON; most snake_case keys map
 * to camelCase properties, while keepLocalFile and referIdName keep their key names.
 */
package form

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a missing or null JSON key leaves that property null.
 * completedFormFilesPath and txt hold elements typed Any?, so nothing fixes their form. As a data
 * class, two items are equal only when all twenty-one properties match.
 */
data class PicFormItem(
    @SerializedName("action")
    val action: String?,
    @SerializedName("ai_check")
    val aiCheck: Int?,
    @SerializedName("completed_form_files_path")
    val completedFormFilesPath: List<Any?>?,
    @SerializedName("keepLocalFile")
    val keepLocalFile: Boolean?,
    @SerializedName("local_file_path")
    val localFilePath: String?,
    @SerializedName("pic_desc")
    val picDesc: String?,
    @SerializedName("pic_desc_eng")
    val picDescEng: String?,
    @SerializedName("pic_file_extension")
    val picFileExtension: String?,
    @SerializedName("pic_file_name")
    val picFileName: String?,
    @SerializedName("pic_file_name_dbstore")
    val picFileNameDbstore: String?,
    @SerializedName("pic_id")
    val picId: Int?,
    @SerializedName("pic_is_pdf")
    val picIsPdf: Boolean?,
    @SerializedName("pic_is_tif")
    val picIsTif: Boolean?,
    @SerializedName("pic_loc_id")
    val picLocId: Int?,
    @SerializedName("pic_order")
    val picOrder: Int?,
    @SerializedName("pic_url_filename")
    val picUrlFilename: String?,
    @SerializedName("preview_base64")
    val previewBase64: String?,
    @SerializedName("ratio")
    val ratio: Int?,
    @SerializedName("referIdName")
    val referIdName: String?,
    @SerializedName("txt")
    val txt: List<Any?>?,
    @SerializedName("upload_temp_url")
    val uploadTempUrl: String?
)
