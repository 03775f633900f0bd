/*
 * Holds the phone contact details of one property list item, which Gson fills from the named JSON
 * keys. Parcelize generates the Parcelable code, so instances can be passed between Android
 * components.
 */
package com.torsavio.hse28_2.property.model.propertyListItem

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The Boolean flags default to false only when the class is built through its Kotlin constructor.
 * Every String field is nullable, so callers must handle null for any of them.
 */
@Parcelize
data class DisplayPhone(
    @SerializedName("call")
    val call: String?,
    @SerializedName("callWhatsapp")
    val callWhatsapp: String?,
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
