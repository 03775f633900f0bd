/*
 * Gson model of a picture form configuration, nested inside FormData. It holds picture counts,
 * Boolean switches, text settings and a list of PicFormItem entries. Every property is nullable,
 * so callers must handle any key the JSON omits.
 */
package form

import com.google.gson.annotations.SerializedName

/**
 * picCats and picFormDeleteItems are typed List<Any>, so Gson builds their elements from the JSON
 * shape, objects as LinkedTreeMap and numbers as Double, and callers must cast them.
 * fromMobileSide and noHtmlCache are Strings while the other switches are Boolean, so they must be
 * read as text. When their keys are absent, minPic and maxPic stay null rather than zero.
 */
data class PicForm(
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
    @SerializedName("isCascadeShowHtml")
    val isCascadeShowHtml: Boolean?,
    @SerializedName("isChanceCache")
    val isChanceCache: Boolean?,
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
    val picFormItems: List<PicFormItem>?,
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
    val showHtml: String?,
    @SerializedName("ws_server")
    val wsServer: String?
)
