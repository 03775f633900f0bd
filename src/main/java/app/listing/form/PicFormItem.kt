/*
 * Describes one picture or PDF entry of an upload form as Gson reads it from JSON. Pics collects
 * these entries in its picFormItems list.
 */
package app.listing.form

import com.google.gson.annotations.SerializedName

/**
 * completedFormFilesPath is List<Any>, so Gson fills it with its default shapes, such as String,
 * Double for numbers or maps for objects. Readers must cast each element.
 */
data class PicFormItem(
    @SerializedName("action")
    val action: String,
    @SerializedName("completed_form_files_path")
    val completedFormFilesPath: List<Any>,
    @SerializedName("local_file_path")
    val localFilePath: String,
    @SerializedName("pic_desc")
    val picDesc: String,
    @SerializedName("pic_file_extension")
    val picFileExtension: String,
    @SerializedName("pic_file_name")
    val picFileName: String,
    @SerializedName("pic_file_name_dbstore")
    val picFileNameDbstore: String,
    @SerializedName("pic_id")
    val picId: String,
    @SerializedName("pic_loc_id")
    val picLocId: String,
    @SerializedName("pic_is_pdf")
    val picIsPdf: Boolean,
    @SerializedName("pic_url_filename")
    val picUrlFilename: String,
    @SerializedName("preview_base64")
    val previewBase64: String,
    @SerializedName("upload_temp_url")
    val uploadTempUrl: String
)
