/*
 * Holds a picture-upload form's settings as Gson reads them from JSON, each field bound to its key
 * through @field:SerializedName on the backing field. Every field is private, so callers can read
 * only four values, each through a getter that returns one field unchanged. Because every
 * constructor parameter has a default, Kotlin also emits a no-argument constructor, so keys
 * missing from the JSON leave a field at null, or at 0 for maxPic and minPic.
 */
package app.approval

import app.listing.form.PicFormItem
import com.google.gson.annotations.SerializedName

data class ApprovalPicForm(

    @field:SerializedName("adId")
    private val adId: String? = null,

    @field:SerializedName("appCodeString")
    private val appCodeString: String? = null,

    @field:SerializedName("btnString")
    private val btnString: String? = null,

    @field:SerializedName("btnStyle")
    private val btnStyle: String? = null,

    @field:SerializedName("from_mobile_side")
    private val fromMobileSide: String? = null,

    @field:SerializedName("isAcceptPdf")
    private val isAcceptPdf: Boolean? = null,

    @field:SerializedName("isCoverPicNaming")
    private val isCoverPicNaming: Boolean? = null,

    @field:SerializedName("isEditEnable")
    private val isEditEnable: Boolean? = null,

    @field:SerializedName("isQRcode")
    private val isQRcode: Boolean? = null,

    @field:SerializedName("isShowDesc")
    private val isShowDesc: Boolean? = null,

    @field:SerializedName("isShowDescEng")
    private val isShowDescEng: Boolean? = null,

    @field:SerializedName("jsPostDelFunctionName")
    private val jsPostDelFunctionName: String? = null,

    @field:SerializedName("jsPostUploadFunctionName")
    private val jsPostUploadFunctionName: String? = null,

    @field:SerializedName("maxPic")
    private val maxPic: Int = 0,

    @field:SerializedName("minPic")
    private val minPic: Int = 0,

    @field:SerializedName("no_html_cache")
    private val noHtmlCache: String? = null,

    @field:SerializedName("others")
    private val others: String? = null,

    @field:SerializedName("picApplication")
    private val picApplication: String? = null,

    @field:SerializedName("picCats")
    private val picCats: List<Any>? = null,

    @field:SerializedName("pic_code")
    private val picCode: String? = null,

    @field:SerializedName("PicFormDeleteItems")
    private val picFormDeleteItems: List<Any>? = null,

    @field:SerializedName("PicFormItems")
    private val picFormItems: List<PicFormItem>? = null,

    @field:SerializedName("picOutputName")
    private val picOutputName: String? = null,

    @field:SerializedName("picSubApplication")
    private val picSubApplication: String? = null,

    @field:SerializedName("pic_token")
    private val picToken: String? = null,

    @field:SerializedName("qrcode")
    private val qrcode: String? = null,

    @field:SerializedName("qrcode_url")
    private val qrcodeUrl: String? = null,

    @field:SerializedName("remark")
    private val remark: String? = null,

    @field:SerializedName("ws_server")
    private val wsServer: String? = null

) {
    // Returns maxPic as is, so a response without the maxPic key yields 0.
    fun getPicDesc(): Int {
        return maxPic
    }

    // Returns the parsed PicFormItems list, or null when that key is absent from the JSON.
    fun getPicFileName(): List<PicFormItem>? {
        return picFormItems
    }

    // Returns the isAcceptPdf flag; null means the key was absent, so callers must treat it as a
    // three-state value.
    fun getPicId(): Boolean? {
        return isAcceptPdf
    }

    // Returns the isCoverPicNaming flag, with the same null case as the other Boolean getter.
    fun getIsPicPdf(): Boolean? {
        return isCoverPicNaming
    }
}
