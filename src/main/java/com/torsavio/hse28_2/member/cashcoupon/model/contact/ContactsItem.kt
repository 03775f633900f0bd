/*
 * Holds one contact record decoded by Gson from JSON, with each property bound to a JSON key
 * through its SerializedName annotation. The keys are mostly snake_case, but big4Agency, id and
 * UserCashCouponRatio are matched exactly as written. Nearly every value, including phone numbers,
 * order, status flags and the coupon ratio, is kept as a String, so callers parse any numbers or
 * flags themselves. contactAvatarPic is the only nested typed object.
 */
package com.torsavio.hse28_2.member.cashcoupon.model.contact

import com.google.gson.annotations.SerializedName

data class ContactsItem(

	@field:SerializedName("big4Agency")
	val big4Agency: String,

	@field:SerializedName("contact_agency_personal_number")
	val contactAgencyPersonalNumber: String,

	@field:SerializedName("contact_approval_letter_filename")
	val contactApprovalLetterFilename: String,

	@field:SerializedName("contact_approval_letter_filename_pdf")
	val contactApprovalLetterFilenamePdf: String,

	@field:SerializedName("contact_approvalid")
	val contactApprovalid: String,

	@field:SerializedName("contact_avatar")
	val contactAvatar: String,

	@field:SerializedName("contact_avatar_filename")
	val contactAvatarFilename: String,

	@field:SerializedName("contact_avatar_pic")
	val contactAvatarPic: AvatarPic?,

	@field:SerializedName("contact_eaa_filename")
	val contactEaaFilename: String,

	@field:SerializedName("contact_eaa_pic")
	val contactEaaPic: Any?,

	@field:SerializedName("contact_hide_phone")
	val contactHidePhone: String,

	@field:SerializedName("contact_id")
	val contactId: String,

	@field:SerializedName("contact_init_approval_status")
	val contactInitApprovalStatus: String,

	@field:SerializedName("contact_lang_eng")
	val contactLangEng: String,

	@field:SerializedName("contact_lang_simp_chi")
	val contactLangSimpChi: String,

	@field:SerializedName("contact_lang_trad_chi")
	val contactLangTradChi: String,

	@field:SerializedName("contact_manid")
	val contactManid: String,

	@field:SerializedName("contact_mode")
	val contactMode: String,

	@field:SerializedName("contact_name")
	val contactName: String,

	@field:SerializedName("contact_name_eng")
	val contactNameEng: String,

	@field:SerializedName("contact_namecard_filename")
	val contactNamecardFilename: String,

	@field:SerializedName("contact_phone_1")
	val contactPhone1: String,

	@field:SerializedName("contact_phone_1_codeid")
	val contactPhone1Codeid: String,

	@field:SerializedName("contact_phone_1_whatsapp")
	val contactPhone1Whatsapp: String,

	@field:SerializedName("contact_phone_2")
	val contactPhone2: String,

	@field:SerializedName("contact_phone_2_codeid")
	val contactPhone2Codeid: String,

	@field:SerializedName("contact_phone_2_whatsapp")
	val contactPhone2Whatsapp: String,

	@field:SerializedName("contact_planpage_hidden")
	val contactPlanpageHidden: String,

	@field:SerializedName("contact_planpage_order")
	val contactPlanpageOrder: String,

	@field:SerializedName("contact_show_lang_field")
	val contactShowLangField: String,

	@field:SerializedName("contact_sign_chi")
	val contactSignChi: String,

	@field:SerializedName("contact_sign_eng")
	val contactSignEng: String,

	@field:SerializedName("contact_status")
	val contactStatus: String,

	@field:SerializedName("contact_userid")
	val contactUserid: String,

	@field:SerializedName("contact_wechatid")
	val contactWechatid: String,

	@field:SerializedName("id")
	val id: String,

	@field:SerializedName("user_cash_coupon")
	val userCashCoupon: String,

	@field:SerializedName("user_name")
	val userName: String,

	@field:SerializedName("UserCashCouponRatio")
	val userCashCouponRatio: String
)
