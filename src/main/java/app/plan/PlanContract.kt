/*
 * Holds one plan contact record as Gson reads it from JSON. Each @SerializedName ties a property
 * to its exact key, because the keys mix snake_case, camelCase and a capitalised "ApprovalCase".
 * Nested forms and validation data come in as their own types, such as PicForm,
 * ApprovalLetterPicForm, ContactAvatarPic and ValidateItems. Several values have no fixed shape in
 * the code and are left as Any? or List<Any>. Many yes/no or numeric-looking values, such as
 * contactHidePhone, contactPlanpageOrder and the ids, are kept as String, so callers must compare
 * and convert them as text.
 */
package app.plan

import com.google.gson.annotations.SerializedName

/**
 * When Gson builds this class by reflection it does not run the constructor, so a key missing from
 * the JSON leaves even a non-null property such as contactName or validateItems null, and the
 * failure only shows when that property is read. Values in an Any? or List<Any> property come back
 * in Gson's generic forms: objects as maps, arrays as lists, and every JSON number as a Double, so
 * 3 arrives as 3.0. As a data class, equals, hashCode and copy cover every constructor property,
 * lists included.
 */
data class PlanContract(
    @SerializedName("ApprovalCase")
    val approvalCase: Any?,
    @SerializedName("approvalLetterPicForm")
    val approvalLetterPicForm: ApprovalLetterPicForm,
    @SerializedName("approvalLetterPics")
    val approvalLetterPics: List<Any>,
    @SerializedName("avatarPicForm")
    val avatarPicForm: PicForm,
    @SerializedName("avatarPics")
    val avatarPics: List<Any>,
    @SerializedName("big4Agency")
    val big4Agency: String,
    @SerializedName("big4AgencyRemark")
    val big4AgencyRemark: String,
    @SerializedName("can_skip_eaa_namecard_pic")
    val canSkipEaaNamecardPic: Boolean,
    @SerializedName("contact_agency_personal_number")
    val contactAgencyPersonalNumber: String,
    @SerializedName("contact_approval_letter_filename")
    val contactApprovalLetterFilename: String,
    @SerializedName("contact_approval_letter_filename_pdf")
    val contactApprovalLetterFilenamePdf: String,
    @SerializedName("contact_approvalid")
    val contactApprovalid: String,
    @SerializedName("contact_avatar")
    val contactAvatar: String,
    @SerializedName("contact_avatar_filename")
    val contactAvatarFilename: String,
    @SerializedName("contact_avatar_pic")
    val contactAvatarPic: ContactAvatarPic?,
    @SerializedName("contact_eaa_filename")
    val contactEaaFilename: String,
    @SerializedName("contact_eaa_pic")
    val contactEaaPic: Any?,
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
    val contactNamecardPic: Any?,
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
    @SerializedName("contact_planpage_hidden")
    val contactPlanpageHidden: String,
    @SerializedName("contact_planpage_order")
    val contactPlanpageOrder: String,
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
    val countryCodes: List<Any>,
    @SerializedName("eaaPicForm")
    val eaaPicForm: PicForm,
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
    @SerializedName("namecardPicForm")
    val namecardPicForm: PicForm,
    @SerializedName("namecardPics")
    val namecardPics: List<Any>,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("statusDesc")
    val statusDesc: String,
    @SerializedName("validateItems")
    val validateItems: ValidateItems
)
