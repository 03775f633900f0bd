/*
 * Holds one contact record as Gson reads it from JSON. Each property is bound to a snake_case key
 * through @SerializedName, so the Kotlin names can be renamed, but the annotated strings must stay
 * equal to the keys. Phone numbers, codes, ids and on/off values all arrive as String, so callers
 * must interpret that text themselves.
 */
package app.listing.form

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection rather than through this constructor. A key missing from
 * the JSON therefore leaves null in a non-null String property, and this fails only when it is
 * read. contactAvatarPicUrl is typed Any?, so it takes whatever JSON value appears.
 */
data class AdContactAgencyid(
    @SerializedName("contact_agency_personal_number")
    val contactAgencyPersonalNumber: String,
    @SerializedName("contact_approvalid")
    val contactApprovalid: String,
    @SerializedName("contact_avatar")
    val contactAvatar: String,
    @SerializedName("contact_avatar_filename")
    val contactAvatarFilename: String,
    @SerializedName("contact_avatar_pic_url")
    val contactAvatarPicUrl: Any?,
    @SerializedName("contact_eaa_filename")
    val contactEaaFilename: String,
    @SerializedName("contact_hide_phone")
    val contactHidePhone: String,
    @SerializedName("contact_id")
    val contactId: String,
    @SerializedName("contact_mode")
    val contactMode: String,
    @SerializedName("contact_name")
    val contactName: String,
    @SerializedName("contact_name_eng")
    val contactNameEng: String,
    @SerializedName("contact_namecard_filename")
    val contactNamecardFilename: String,
    @SerializedName("contact_phone_1")
    val contactPhone1: String,
    @SerializedName("contact_phone_1_codeid")
    val contactPhone1Codeid: String,
    @SerializedName("contact_phone_1_whatsapp")
    val contactPhone1Whatsapp: String,
    @SerializedName("contact_phone_2")
    val contactPhone2: String,
    @SerializedName("contact_phone_2_codeid")
    val contactPhone2Codeid: String,
    @SerializedName("contact_phone_2_whatsapp")
    val contactPhone2Whatsapp: String,
    @SerializedName("contact_sign_chi")
    val contactSignChi: String,
    @SerializedName("contact_sign_eng")
    val contactSignEng: String,
    @SerializedName("contact_status")
    val contactStatus: String,
    @SerializedName("contact_userid")
    val contactUserid: String,
    @SerializedName("contact_wechatid")
    val contactWechatid: String
)
