/*
 * Maps the ad_contact_* keys of a JSON contact object onto properties through @SerializedName,
 * with Gson doing the binding.
 */
package app.listing.form

import com.google.gson.annotations.SerializedName

/**
 * Only adContactWechatID is declared nullable. Gson still leaves any other String null when its
 * key is absent, despite the non-null types. Key matching is exact, so the uppercase ID in its key
 * must stay as written.
 */
data class Contact(
    @SerializedName("ad_contact_avatar")
    val adContactAvatar: String,
    @SerializedName("ad_contact_name")
    val adContactName: String,
    @SerializedName("ad_contact_name_eng")
    val adContactNameEng: String,
    @SerializedName("ad_contact_phone")
    val adContactPhone: String,
    @SerializedName("ad_contact_phone2")
    val adContactPhone2: String,
    @SerializedName("ad_contact_phone_code")
    val adContactPhoneCode: String,
    @SerializedName("ad_contact_phone_code2")
    val adContactPhoneCode2: String,
    @SerializedName("ad_contact_phone_hidden")
    val adContactPhoneHidden: String,
    @SerializedName("ad_contact_usage")
    val adContactUsage: String,
    @SerializedName("ad_contact_wechatID")
    val adContactWechatID: String?,
    @SerializedName("ad_contact_whatsapp")
    val adContactWhatsapp: String,
    @SerializedName("ad_contact_whatsapp2")
    val adContactWhatsapp2: String
)
