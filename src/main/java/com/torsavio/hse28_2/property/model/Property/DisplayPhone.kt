/*
 * Holds phone contact data read from JSON through Gson, each property taken from the key named in
 * its @SerializedName, and passable between Android components as a Parcelable.
 */
package com.torsavio.hse28_2.property.model.Property

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 * Text fields are nullable; the five Boolean flags default to false only when a Kotlin caller
 * omits them.
 */
@Parcelize
data class DisplayPhone(
    @SerializedName("call")
    val call: String?,
    @SerializedName("default_message_web_sms")
    val defaultMessageWebSms: String?,
    @SerializedName("default_message_web_whatsapp")
    val defaultMessageWebWhatsapp: String?,
    @SerializedName("hasSMS")
    val hasSMS: Boolean = false,
    @SerializedName("haswhatsapp")
    val haswhatsapp: Boolean = false,
    @SerializedName("show")
    val show: String?,
    @SerializedName("showShort")
    val showShort: String?,
    @SerializedName("use_wechat_by_default")
    val useWechatByDefault: Boolean = false,
    @SerializedName("use_sms_by_defauilt")
    val useSmsByDefauilt: Boolean = false,
    @SerializedName("use_phone_by_default")
    val usePhoneByDefault: Boolean = false
  ): Parcelable
