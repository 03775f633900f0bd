/*
 * Holds the settings of a picture-upload form as Gson decodes them from JSON. Gson matches each
 * field to the key in its SerializedName annotation, so a Kotlin name can be renamed freely, but
 * the annotation string must match the key in the JSON. The keys mix camelCase, snake_case and
 * PascalCase, which is why every field carries an explicit name. All fields are private, and no
 * accessor is declared here.
 */
package app.plan

import com.google.gson.annotations.SerializedName

/**
 * Fields typed List<Any> or Any? accept whatever JSON arrives. For such untyped targets Gson
 * builds JSON objects as LinkedTreeMap and numbers as Double, so reading picCats, PicFormItems or
 * showHtml needs casts.
 */
data class ApprovalLetterPicForm(
    @SerializedName("adId")
    private val adId: Int,
    @SerializedName("btnString")
    private val btnString: String,
    @SerializedName("btnStyle")
    private val btnStyle: String,
    @SerializedName("from_mobile_side")
    private val fromMobileSide: String,
    @SerializedName("isAcceptPdf")
    private val isAcceptPdf: Boolean,
    @SerializedName("isCoverPicNaming")
    private val isCoverPicNaming: Boolean,
    @SerializedName("isEditEnable")
    private val isEditEnable: Boolean,
    @SerializedName("isQRcode")
    private val isQRcode: Boolean,
    @SerializedName("isShowDesc")
    private val isShowDesc: Boolean,
    @SerializedName("jsPostDelFunctionName")
    private val jsPostDelFunctionName: String,
    @SerializedName("jsPostUploadFunctionName")
    private val jsPostUploadFunctionName: String,
    @SerializedName("maxPic")
    private val maxPic: Int,
    @SerializedName("minPic")
    private val minPic: Int,
    @SerializedName("no_html_cache")
    private val noHtmlCache: String,
    @SerializedName("picApplication")
    private val picApplication: String,
    @SerializedName("picCats")
    private val picCats: List<Any>,
    @SerializedName("pic_code")
    private val picCode: String,
    @SerializedName("PicFormDeleteItems")
    private val picFormDeleteItems: List<Any>,
    @SerializedName("PicFormItems")
    private val picFormItems: List<Any>,
    @SerializedName("picOutputName")
    private val picOutputName: String,
    @SerializedName("pic_token")
    private val picToken: String,
    @SerializedName("qrcode")
    private val qrcode: String,
    @SerializedName("qrcode_url")
    private val qrcodeUrl: String,
    @SerializedName("remark")
    private val remark: String,
    @SerializedName("showHtml")
    private val showHtml: Any?,
    @SerializedName("ws_server")
    private val wsServer: String
)
