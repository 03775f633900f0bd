/*
 * Gson model of the whole form response: tenancy-term, signing-view, captcha and agency flags,
 * agent and company lists, the nested FormFields sections and a Values object. JSON keys with no
 * matching annotation are skipped, and keys missing from the JSON leave their property null.
 */
package app.form3

import com.google.gson.annotations.SerializedName
import sf.Values

/**
 * Gson matches keys case-sensitively, so capitalized keys such as CaptchaMode and
 * PropertyAgreements must stay exactly as written.
 */
data class FormResult(
    @SerializedName("action") val action:String?,
    @SerializedName("appCodeString") val appCodeString:String?,
    @SerializedName("captchaHtml") val captchaHtml:String?,
    @SerializedName("CaptchaMode") val captchaMode:String?,
    @SerializedName("CaptchaMode_alt") val captchaModeAlt:String?,
    @SerializedName("debug") val debug:Int?,
    @SerializedName("first_term_tenancy_notes") val firstTermTenancyNotes:String?,
    @SerializedName("planAgent_name_phone") val planAgentNamePhone:List<PlanAgentNamePhone>?,
    @SerializedName("planCompany_info") val planCompanyInfo:List<PlanCompanyInfo>?,
    @SerializedName("formFields") val formFields:FormFields?,
    @SerializedName("isFirstTermsTenancy") val isFirstTermsTenancy:Boolean?,
    @SerializedName("is_mobile") val isMobile:Boolean?,
    @SerializedName("isSecondTermsTenancy") val isSecondTermsTenancy:Boolean?,
    @SerializedName("isSignView") val isSignView:Boolean?,
    @SerializedName("isTermSignView") val isTermSignView:Boolean?,
    @SerializedName("isUseCaptcha") val isUseCaptcha:Boolean?,
    @SerializedName("isWithAgency") val isWithAgency:Boolean?,
    @SerializedName("PropertyAgreements") val propertyAgreements:PropertyAgreements?,
    @SerializedName("show_assessment_section") val showAssessmentSection:Boolean?,
    @SerializedName("sign_term_id") val signTermId:Int?,
    @SerializedName("signViewFrom") val signViewFrom:String?,
    @SerializedName("values") val values:Values?
)
