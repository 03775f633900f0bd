/*
 * Holds a flat set of form settings that Gson maps to and from JSON, one property per key. Every
 * property is nullable and defaults to null, so each key is optional: a missing key stays null,
 * and readers must null-check every value. Putting @field:SerializedName on the backing field,
 * which is where Gson reads it, lets the JSON keys differ from the Kotlin names, as with the
 * snake_case keys and the capitalised PicFormItems.
 */
package app.form

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor for Gson to
 * use. The untyped List<Any?> and Any? properties receive Gson's generic values, such as maps for
 * objects and doubles for numbers.
 */
data class ApprovalPicForm(

	@field:SerializedName("adId")
	val adId: Int? = null,

	@field:SerializedName("appCodeString")
	val appCodeString: String? = null,

	@field:SerializedName("btnString")
	val btnString: String? = null,

	@field:SerializedName("btnStyle")
	val btnStyle: String? = null,

	@field:SerializedName("from_mobile_side")
	val fromMobileSide: String? = null,

	@field:SerializedName("isAcceptPdf")
	val isAcceptPdf: Boolean? = null,

	@field:SerializedName("isCoverPicNaming")
	val isCoverPicNaming: Boolean? = null,

	@field:SerializedName("isEditEnable")
	val isEditEnable: Boolean? = null,

	@field:SerializedName("isQRcode")
	val isQRcode: Boolean? = null,

	@field:SerializedName("isShowDesc")
	val isShowDesc: Boolean? = null,

	@field:SerializedName("isShowDescEng")
	val isShowDescEng: Boolean? = null,

	@field:SerializedName("jsPostDelFunctionName")
	val jsPostDelFunctionName: String? = null,

	@field:SerializedName("jsPostUploadFunctionName")
	val jsPostUploadFunctionName: String? = null,

	@field:SerializedName("maxPic")
	val maxPic: Int? = null,

	@field:SerializedName("minPic")
	val minPic: Int? = null,

	@field:SerializedName("no_html_cache")
	val noHtmlCache: String? = null,

	@field:SerializedName("others")
	val others: String? = null,

	@field:SerializedName("picApplication")
	val picApplication: String? = null,

	@field:SerializedName("picCats")
	val picCats: List<Any?>? = null,

	@field:SerializedName("pic_code")
	val picCode: String? = null,

	@field:SerializedName("PicFormDeleteItems")
	val picFormDeleteItems: List<Any?>? = null,

	@field:SerializedName("PicFormItems")
	val picFormItems: List<Any?>? = null,

	@field:SerializedName("picOutputName")
	val picOutputName: String? = null,

	@field:SerializedName("picSubApplication")
	val picSubApplication: String? = null,

	@field:SerializedName("pic_token")
	val picToken: String? = null,

	@field:SerializedName("qrcode")
	val qrcode: String? = null,

	@field:SerializedName("qrcode_url")
	val qrcodeUrl: String? = null,

	@field:SerializedName("remark")
	val remark: String? = null,

	@field:SerializedName("showHtml")
	val showHtml: Any? = null,

	@field:SerializedName("ws_server")
	val wsServer: String? = null
)
