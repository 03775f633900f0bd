/*
 * Holds share texts mapped by Gson from JSON: one string per sharing channel, plus a raw title and
 * description.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class ShareMsgs(
@SerializedName("email")
val email: String,
@SerializedName("facebook")
val facebook: String,
@SerializedName("share_msg_desc_raw")
val shareMsgDescRaw: String,
@SerializedName("share_msg_title_raw")
val shareMsgTitleRaw: String,
@SerializedName("whatsapp")
val whatsapp: String
)
