/*
 * Holds the settings of one picture or PDF attachment form as received in JSON. Gson matches each
 * property to its listed key, including snake_case and capitalized keys. Because the class is
 * Parcelable, the whole object, including its two PicFormItem lists, can be passed in an Intent or
 * Bundle.
 */
package app.agreement

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Only showHtml is declared nullable. Gson fills fields by reflection, so a key missing from the
 * JSON can still leave another property null at runtime. Parcelize needs PicFormItem to be
 * Parcelable for both lists to be written.
 */
@Parcelize
data class AttachmentForm(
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
    val picCats: List<String>,
    @SerializedName("pic_code")
    val picCode: String,
    @SerializedName("PicFormDeleteItems")
    val picFormDeleteItems: List<PicFormItem>,
    @SerializedName("PicFormItems")
    val picFormItems: List<PicFormItem>,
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
    val showHtml: String?,
    @SerializedName("ws_server")
    val wsServer: String
) : Parcelable
