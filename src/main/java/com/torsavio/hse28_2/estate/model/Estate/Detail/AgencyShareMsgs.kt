/*
 * Carries the share texts Gson reads for an agency, one string per channel (WhatsApp, phone, SMS)
 * plus an encoded form.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class AgencyShareMsgs(
    @SerializedName("whatsapp_share_msgs")
    val whatsappShareMsgs: String,
    @SerializedName("phone_share_msgs")
    val phoneShareMsgs: String,
    @SerializedName("sms_share_msgs")
    val smsShareMsgs: String,
    @SerializedName("share_msgs_encoded")
    val shareMsgsEncoded: String
)
