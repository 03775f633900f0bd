/*
 * Gson model of one picture-form payload, read field by field from JSON keys that mix camelCase,
 * snake_case and PascalCase, so each SerializedName must stay exactly as written. The class only
 * holds data and has no behavior of its own.
 */
package app.plan

import com.google.gson.annotations.SerializedName

/**
 * adId, maxPic and minPic are Int, so a fractional number in those keys fails parsing. picCats,
 * PicFormDeleteItems and PicFormItems are List<Any>, which Gson fills with maps, strings, Doubles
 * or booleans rather than typed objects. showHtml accepts any JSON value, including null. Gson
 * does not apply Kotlin null checks, so a missing key can leave null in a field declared non-null.
 */
data class PicForm(
    @SerializedName("adId")
    val adId: Int,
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
    @SerializedName("no_html_cache")
    val noHtmlCache: String,
    @SerializedName("picApplication")
    val picApplication: String,
    @SerializedName("picCats")
    val picCats: List<Any>,
    @SerializedName("pic_code")
    val picCode: String,
    @SerializedName("PicFormDeleteItems")
    val picFormDeleteItems: List<Any>,
    @SerializedName("PicFormItems")
    val picFormItems: List<Any>,
    @SerializedName("picOutputName")
    val picOutputName: String,
    @SerializedName("pic_token")
    val picToken: String,
    @SerializedName("qrcode")
    val qrcode: String,
    @SerializedName("qrcode_url")
    val qrcodeUrl: String,
    @SerializedName("remark")
    val remark: String,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("ws_server")
    val wsServer: String
)
