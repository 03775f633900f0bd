/*
 * Carries the settings of a picture upload form as Gson parses them from JSON. Nested entries are
 * parsed into PicFormItem through the typed picFormItems list.
 */
package app.listing.form

import com.google.gson.annotations.SerializedName

/**
 * Key matching is case-sensitive, so the capitalised PicFormItems and PicFormDeleteItems keys
 * reach their lower-case properties only through the annotations. picCats and picFormDeleteItems
 * stay List<Any> and hold Gson's untyped values, unlike picFormItems.
 */
data class Pics(
    @SerializedName("btnHtml")
    val btnHtml: String,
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
    val showHtml: String
)
