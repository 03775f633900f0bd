/*
 * Describes one picture-upload form configuration as Gson reads it from JSON, with one property
 * per key. Each @SerializedName fixes the exact JSON key, and these keys mix snake_case, camelCase
 * and capitalised names, so a Kotlin property can be renamed freely but its annotation string must
 * keep matching the payload.
 */
package app.form3

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves null instead of failing. The
 * three list fields and showHtml are typed with Any, so Gson fills them with its generic forms:
 * JSON objects become maps and numbers become Double, and callers must cast them.
 */
data class KeyPicForm(
    @SerializedName("adId")
    val adId: Int?,
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("btnString")
    val btnString: String?,
    @SerializedName("btnStyle")
    val btnStyle: String?,
    @SerializedName("from_mobile_side")
    val fromMobileSide: String?,
    @SerializedName("isAcceptPdf")
    val isAcceptPdf: Boolean?,
    @SerializedName("isCoverPicNaming")
    val isCoverPicNaming: Boolean?,
    @SerializedName("isEditEnable")
    val isEditEnable: Boolean?,
    @SerializedName("isQRcode")
    val isQRcode: Boolean?,
    @SerializedName("isShowDesc")
    val isShowDesc: Boolean?,
    @SerializedName("isShowDescEng")
    val isShowDescEng: Boolean?,
    @SerializedName("jsPostDelFunctionName")
    val jsPostDelFunctionName: String?,
    @SerializedName("jsPostUploadFunctionName")
    val jsPostUploadFunctionName: String?,
    @SerializedName("maxPic")
    val maxPic: Int?,
    @SerializedName("minPic")
    val minPic: Int?,
    @SerializedName("no_html_cache")
    val noHtmlCache: String?,
    @SerializedName("others")
    val others: String?,
    @SerializedName("picApplication")
    val picApplication: String?,
    @SerializedName("picCats")
    val picCats: List<Any>?,
    @SerializedName("pic_code")
    val picCode: String?,
    @SerializedName("PicFormDeleteItems")
    val picFormDeleteItems: List<Any>?,
    @SerializedName("PicFormItems")
    val picFormItems: List<Any>?,
    @SerializedName("picOutputName")
    val picOutputName: String?,
    @SerializedName("picSubApplication")
    val picSubApplication: String?,
    @SerializedName("pic_token")
    val picToken: String?,
    @SerializedName("qrcode")
    val qrcode: String?,
    @SerializedName("qrcode_url")
    val qrcodeUrl: String?,
    @SerializedName("remark")
    val remark: String?,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("ws_server")
    val wsServer: String?
)
