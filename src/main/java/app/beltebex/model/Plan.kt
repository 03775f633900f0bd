/*
 * Describes one plan parsed from JSON by Gson: the company with its license, English name and
 * slug, the direct-edit company and contact, expiry date, group status and captcha settings.
 */
package app.beltebex.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches keys case-sensitively, so CaptchaMode and CaptchaMode_alt must keep their capital
 * C. The expiry date stays a raw string, and planGarvinexTmpStorage is the only Int field.
 */
data class Plan(
    @SerializedName("big4Agency")
    val big4Agency: String?,
    @SerializedName("callingPropose")
    val callingPropose: String?,
    @SerializedName("captchaHtml")
    val captchaHtml: String?,
    @SerializedName("CaptchaMode")
    val captchaMode: String?,
    @SerializedName("CaptchaMode_alt")
    val captchaModeAlt: String?,
    @SerializedName("isUseCaptcha")
    val isUseCaptcha: Boolean?,
    @SerializedName("plan_company")
    val planCompany: String?,
    @SerializedName("plan_company_eng")
    val planCompanyEng: String?,
    @SerializedName("plan_company_license")
    val planCompanyLicense: String?,
    @SerializedName("plan_company_slug")
    val planCompanySlug: String?,
    @SerializedName("plan_directedit_company")
    val planDirecteditCompany: String?,
    @SerializedName("plan_directedit_contact")
    val planDirecteditContact: String?,
    @SerializedName("plan_expirydate")
    val planExpirydate: String?,
    @SerializedName("plan_group_status")
    val planGroupStatus: String?,
    @SerializedName("plan_garvinex_tmp_storage")
    val planGarvinexTmpStorage: Int?,
    @SerializedName("plan_id")
    val planId: String?
)
