/*
 * Carries one contact record, which Gson decodes from the keys named in each annotation and
 * Parcelable passes between Android components. Every value, including flags such as
 * contact_hide_phone and contact_planpage_order, is kept as the raw string received, so no number
 * or boolean parsing happens here. Only the name and first phone number can be read from outside,
 * through the two functions at the end.
 */
package app.plan

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates writeToParcel and the CREATOR from the primary constructor, writing and
 * reading the properties in declaration order. Adding, removing or reordering a parameter changes
 * that parcel layout.
 */
@Parcelize
data class Contact(
    @SerializedName("contact_agency_personal_number")
    private val contactAgencyPersonalNumber: String,
    @SerializedName("contact_approval_letter_filename")
    private val contactApprovalLetterFilename: String,
    @SerializedName("contact_approval_letter_filename_pdf")
    private val contactApprovalLetterFilenamePdf: String,
    @SerializedName("contact_approvalid")
    private val contactApprovalid: String,
    @SerializedName("contact_avatar")
    private val contactAvatar: String,
    @SerializedName("contact_avatar_filename")
    private val contactAvatarFilename: String,
    @SerializedName("contact_eaa_filename")
    private val contactEaaFilename: String,
    @SerializedName("contact_hide_phone")
    private val contactHidePhone: String,
    @SerializedName("contact_id")
    private val contactId: String,
    @SerializedName("contact_init_approval_status")
    private val contactInitApprovalStatus: String,
    @SerializedName("contact_manid")
    private val contactManid: String,
    @SerializedName("contact_mode")
    private val contactMode: String,
    @SerializedName("contact_name")
    private val contactName: String,
    @SerializedName("contact_name_eng")
    private val contactNameEng: String,
    @SerializedName("contact_namecard_filename")
    private val contactNamecardFilename: String,
    @SerializedName("contact_phone_1")
    private val contactPhone1: String,
    @SerializedName("contact_phone_1_codeid")
    private val contactPhone1Codeid: String,
    @SerializedName("contact_phone_1_whatsapp")
    private val contactPhone1Whatsapp: String,
    @SerializedName("contact_phone_2")
    private val contactPhone2: String,
    @SerializedName("contact_phone_2_codeid")
    private val contactPhone2Codeid: String,
    @SerializedName("contact_phone_2_whatsapp")
    private val contactPhone2Whatsapp: String,
    @SerializedName("contact_planpage_hidden")
    private val contactPlanpageHidden: String,
    @SerializedName("contact_planpage_order")
    private val contactPlanpageOrder: String,
    @SerializedName("contact_sign_chi")
    private val contactSignChi: String,
    @SerializedName("contact_sign_eng")
    private val contactSignEng: String,
    @SerializedName("contact_status")
    private val contactStatus: String,
    @SerializedName("contact_userid")
    private val contactUserid: String,
    @SerializedName("contact_wechatid")
    private val contactWechatid: String
) : Parcelable {

    // The property is private, so Kotlin emits no getter for it and this function can own the name
    // getContactName. Making contactName public would generate a second method with the same JVM
    // signature and fail to compile.
    fun getContactName() = contactName

    // Returns the first phone number as received; its codeid and whatsapp companions stay private.
    fun getContactPhone1() = contactPhone1
}
