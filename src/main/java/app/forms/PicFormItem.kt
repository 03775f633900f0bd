/*
 * Holds one picture or document entry of a form, read from and written to JSON through the Gson
 * key names below, and passed between Android components as a Parcelable.
 */
package app.forms

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel write and read code from the constructor properties, so every
 * property here, the path list included, must keep a parcelable type.
 */
@Parcelize
data class PicFormItem(
    @SerializedName("action")
    val action: String,

    @SerializedName("completed_form_files_path")
    val completedFormFilesPath: List<String>,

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

    @SerializedName("pic_is_pdf")
    val picIsPdf: Boolean,

    @SerializedName("pic_is_tif")
    val picIsTif: Boolean,

    @SerializedName("pic_loc_id")
    val picLocId: String,

    @SerializedName("pic_url_filename")
    val picUrlFilename: String,

    @SerializedName("preview_base64")
    val previewBase64: String,

    @SerializedName("upload_temp_url")
    val uploadTempUrl: String
) : Parcelable
