/*
 * Holds share texts for each channel, such as email, Facebook and WhatsApp, plus raw title and
 * description strings; Gson leaves any field whose key is absent as null.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class ShareMessages(

	@field:SerializedName("email")
	val email: String? = null,

	@field:SerializedName("facebook")
	val facebook: String? = null,

	@field:SerializedName("qr_code")
	val qrCode: String? = null,

	@field:SerializedName("whatsapp")
	val whatsapp: String? = null,

	@field:SerializedName("share_msg_title_raw")
	val shareMsgTitleRaw: String? = null,

	@field:SerializedName("share_msg_desc_raw")
	val shareMsgDescRaw: String? = null
)
