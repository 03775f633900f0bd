/*
 * Holds the settings of one picture upload form as decoded by Gson: button text and style, picture
 * count limits, feature flags, JavaScript callback names and the current items, each property
 * filled from the exact, case-sensitive key in its @SerializedName.
 */
package app.contact

import com.google.gson.annotations.SerializedName

/**
 * picCats and picFormDeleteItems are List<Any>, so Gson fills them with its generic values, such
 * as a map for each object and 2.0 for 2; showHtml takes any JSON value, or null.
 */
data class EaaPicForm(
    @SerializedName("btnString")
    val btnString: String,
    @SerializedName("btnStyle")
    val btnStyle: String,
    @SerializedName("from_mobile_side")
    val fromMobileSide: String,
    @SerializedName("isAcceptPdf")
    val isAcceptPdf: Boolean,
    @SerializedName("isCoverPicNaming")
    val isCoverPicNaming: Boolean,
    @SerializedName("isEditEnable")
    val isEditEnable: Boolean,
    @SerializedName("isQRcode")
    val isQRcode: Boolean,
    @SerializedName("isShowDesc")
    val isShowDesc: Boolean,
    @SerializedName("jsPostDelFunctionName")
    val jsPostDelFunctionName: String,
    @SerializedName("jsPostUploadFunctionName")
    val jsPostUploadFunctionName: String,
    @SerializedName("maxPic")
    val maxPic: Int,
    @SerializedName("minPic")
    val minPic: Int,
    @SerializedName("picApplication")
    val picApplication: String,
    @SerializedName("picCats")
    val picCats: List<Any>,
    @SerializedName("PicFormDeleteItems")
    val picFormDeleteItems: List<Any>,
    @SerializedName("PicFormItems")
    val picFormItems: List<PicFormItem>,
    @SerializedName("picOutputName")
    val picOutputName: String,
    @SerializedName("showHtml")
    val showHtml: Any?
)
