/*
 * Gson maps the JSON keys phone, sms, whatsapp and wechat into four ContentItem fields, and the
 * object is Parcelable so it can be passed between Android components.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class CallInfo(
    @SerializedName("phone")
    val phone: ContentItem,
    @SerializedName("sms")
    val sms: ContentItem,
    @SerializedName("whatsapp")
    val whatsapp: ContentItem,
    @SerializedName("wechat")
    val wechat: ContentItem,
): Parcelable
