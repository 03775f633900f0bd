/*
 * Decodes the same JSON keys as IdDocPicForm into mutable properties through Gson's
 * @SerializedName mapping. Here picFormItems is declared nullable, so an absent or null
 * "PicFormItems" is visible in its type. Because the two classes are separate types, a value of
 * one cannot be passed where the other is expected.
 */
package agreement

import com.google.gson.annotations.SerializedName

/**
 * As a data class it derives equals, hashCode, toString and copy from every constructor property.
 * Nested lists are compared element by element. The showHtml value is compared with equals on
 * whatever object Gson produced.
 */
data class SignPicForm(
    @SerializedName("adId")
    var adId: Int,
    @SerializedName("btnString")
    var btnString: String,
    @SerializedName("btnStyle")
    var btnStyle: String,
    @SerializedName("from_mobile_side")
    var fromMobileSide: String,
    @SerializedName("isAcceptPdf")
    var isAcceptPdf: Boolean,
    @SerializedName("isCoverPicNaming")
    var isCoverPicNaming: Boolean,
    @SerializedName("isEditEnable")
    var isEditEnable: Boolean,
    @SerializedName("isQRcode")
    var isQRcode: Boolean,
    @SerializedName("isShowDesc")
    var isShowDesc: Boolean,
    @SerializedName("jsPostDelFunctionName")
    var jsPostDelFunctionName: String,
    @SerializedName("jsPostUploadFunctionName")
    var jsPostUploadFunctionName: String,
    @SerializedName("maxPic")
    var maxPic: Int,
    @SerializedName("minPic")
    var minPic: Int,
    @SerializedName("no_html_cache")
    var noHtmlCache: String,
    @SerializedName("picApplication")
    var picApplication: String,
    @SerializedName("picCats")
    var picCats: List<Any>,
    @SerializedName("pic_code")
    var picCode: String,
    @SerializedName("PicFormDeleteItems")
    var picFormDeleteItems: List<Any>,
    @SerializedName("PicFormItems")
    var picFormItems: List<Any>?,
    @SerializedName("picOutputName")
    var picOutputName: String,
    @SerializedName("pic_token")
    var picToken: String,
    @SerializedName("qrcode")
    var qrcode: String,
    @SerializedName("qrcode_url")
    var qrcodeUrl: String,
    @SerializedName("remark")
    var remark: String,
    @SerializedName("showHtml")
    var showHtml: Any?,
    @SerializedName("ws_server")
    var wsServer: String
)
