/*
 * Holds one contact's details as Gson reads them, with each property bound to a snake_case JSON
 * key by its @SerializedName.
 */
package app.form3

import com.google.gson.annotations.SerializedName

/**
 * Every value is a nullable String, including those named like flags, a status or ids, so callers
 * must parse or compare the text themselves, and a missing key gives null. Each of the two phone
 * slots has its own codeid and whatsapp keys, and the name and sign fields each come with an eng
 * variant.
 */
data class PlanAgentNamePhone(
    @SerializedName("contact_agency_personal_number")
    val contactAgencyPersonalNumber: String?,
    @SerializedName("contact_hide_phone")
    val contactHidePhone: String?,
    @SerializedName("contact_id")
    val contactId: String?,
    @SerializedName("contact_mode")
    val contactMode: String?,
    @SerializedName("contact_name")
    val contactName: String?,
    @SerializedName("contact_name_eng")
    val contactNameEng: String?,
    @SerializedName("contact_phone_1")
    val contactPhone1: String?,
    @SerializedName("contact_phone_1_codeid")
    val contactPhone1Codeid: String?,
    @SerializedName("contact_phone_1_whatsapp")
    val contactPhone1Whatsapp: String?,
    @SerializedName("contact_phone_2")
    val contactPhone2: String?,
    @SerializedName("contact_phone_2_codeid")
    val contactPhone2Codeid: String?,
    @SerializedName("contact_phone_2_whatsapp")
    val contactPhone2Whatsapp: String?,
    @SerializedName("contact_sign_chi")
    val contactSignChi: String?,
    @SerializedName("contact_sign_eng")
    val contactSignEng: String?,
    @SerializedName("contact_status")
    val contactStatus: String?,
    @SerializedName("contact_userid")
    val contactUserid: String?
)
