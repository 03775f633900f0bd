/*
 * Carries one contact record as decoded from JSON: identity, names, phone numbers with country
 * code ids and WhatsApp values, sign and language texts, approval and agency details, and the
 * nested picture forms and picture lists. Gson builds it in one pass, recursing into nested types
 * such as EaaPicForm and the CountryCode list, so there is no call order to respect. Keys mix
 * snake_case, camelCase and capitalised names such as ApprovalCase, and each must match the
 * server's spelling exactly, since Gson compares keys case-sensitively.
 */
package app.contact

import com.google.gson.annotations.SerializedName

/**
 * Only approvalLetterPicForm and showHtml are declared nullable, but Gson assigns fields by
 * reflection rather than through this constructor, so a missing or null key is not checked against
 * these declarations when the object is built. avatarPics, eaaPics and namecardPics are List<Any>,
 * so their elements arrive as Gson's generic values: an object becomes a map, and 3 becomes 3.0.
 * As a data class, its equals and hashCode compare every property, nested lists included, and copy
 * changes chosen fields while keeping the rest.
 */
data class Item(
    @SerializedName("ApprovalCase")
    val approvalCase: ApprovalCase,
    @SerializedName("avatarPicForm")
    val avatarPicForm: PicForm,
    @SerializedName("approvalLetterPicForm")
    val approvalLetterPicForm: PicForm?,
    @SerializedName("namecardPicForm")
    val namecardPicForm: NamecardPicForm,
    @SerializedName("avatarPics")
    val avatarPics: List<Any>,
    @SerializedName("can_skip_eaa_namecard_pic")
    val canSkipEaaNamecardPic: Boolean,
    @SerializedName("contact_agency_personal_number")
    val contactAgencyPersonalNumber: String,
    @SerializedName("contact_approvalid")
    val contactApprovalid: String,
    @SerializedName("contact_avatar")
    val contactAvatar: String,
    @SerializedName("contact_avatar_filename")
    val contactAvatarFilename: String,
    @SerializedName("contact_avatar_pic")
    val contactAvatarPic: ContactAvatarPic,
    @SerializedName("contact_eaa_filename")
    val contactEaaFilename: String,
    @SerializedName("contact_hide_phone")
    val contactHidePhone: String,
    @SerializedName("contact_id")
    val contactId: String,
    @SerializedName("contact_init_approval_status")
    val contactInitApprovalStatus: String,
    @SerializedName("contact_manid")
    val contactManid: String,
    @SerializedName("contact_mode")
    val contactMode: String,
    @SerializedName("contact_name")
    val contactName: String,
    @SerializedName("contact_name_eng")
    val contactNameEng: String,
    @SerializedName("contact_namecard_filename")
    val contactNamecardFilename: String,
    @SerializedName("contact_namecard_pic")
    val contactNamecardPic: ContactNamecardPic,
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
    val contactWechatid: String,
    @SerializedName("countryCodes")
    val countryCodes: List<CountryCode>,
    @SerializedName("eaaPicForm")
    val eaaPicForm: EaaPicForm,
    @SerializedName("eaaPics")
    val eaaPics: List<Any>,
    @SerializedName("is_need_approval")
    val isNeedApproval: Boolean,
    @SerializedName("isNeedApprovalLetter")
    val isNeedApprovalLetter: Boolean,
    @SerializedName("is_wechat")
    val isWechat: Boolean,
    @SerializedName("mode")
    val mode: String,
    @SerializedName("namecardPics")
    val namecardPics: List<Any>,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("statusDesc")
    val statusDesc: String,
    @SerializedName("validateItems")
    val validateItems: ValidateItems,
    @SerializedName("big4Agency")
    val big4Agency: String,
    @SerializedName("big4AgencyRemark")
    val big4AgencyRemark: String,
    @SerializedName("big4ApprovalLetterSamplePath")
    val big4ApprovalLetterSamplePath: String,
    @SerializedName("AvatarRequirement")
    val AvatarRequirement: String,
    @SerializedName("contact_show_lang_field")
    val contactShowLangField: String,
    @SerializedName("contact_lang_trad_chi")
    val contactLangTradChi: String,
    @SerializedName("contact_lang_eng")
    val contactLangEng: String,
    @SerializedName("contact_lang_simp_chi")
    val contactLangSimpChi: String,
    @SerializedName("must_upload_avatar_pic")
    val mustUploadAvatarPic: Boolean,
    @SerializedName("approval_word")
    val approvalWord: String,
    @SerializedName("can_select_not_hk_agency")
    val canSelectNotHkAgency: Boolean,
    @SerializedName("select_not_hk_agency_desc")
    val selectNotHkAgencyDesc: String,
    @SerializedName("contact_not_hk_agency")
    val contactNotHkAgency: String,
    @SerializedName("landlord_whatsapp_fraud_reminder")
    val landlordWhatsappFraudReminder: String
)
