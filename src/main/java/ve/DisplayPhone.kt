/*
 * Phone entry nested in Item.displayPhones, filled by Gson from the JSON keys named in
 * SerializedName.
 */
package ve

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class DisplayPhone(
    @SerializedName("call")
    val call: String,
    @SerializedName("callWhatsapp")
    val callWhatsapp: String,
    @SerializedName("default_message_web_sms")
    val defaultMessageWebSms: String,
    @SerializedName("default_message_web_whatsapp")
    val defaultMessageWebWhatsapp: String,
    @SerializedName("hasSMS")
    val hasSMS: Boolean,
    @SerializedName("haswhatsapp")
    val haswhatsapp: Boolean,
    @SerializedName("show")
    val show: String,
    @SerializedName("showShort")
    val showShort: String
):Parcelable
