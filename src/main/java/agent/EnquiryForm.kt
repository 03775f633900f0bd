/*
 * Maps the enquiry-form block of the JSON detail payload.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * captcha is a var, so it can be replaced after parsing, and enquiryPhone is the only field that
 * may legitimately be null.
 */
data class EnquiryForm(
    @SerializedName("captcha")
    var captcha: String,
    @SerializedName("enquiry_form_title")
    val enquiryFormTitle: String,
    @SerializedName("enquiry_lazy_package_word")
    val enquiryLazyPackageWord: String,
    @SerializedName("enquiry_send_to_agentad")
    val enquirySendToAgentad: String,
    @SerializedName("enquiry_phone")
    val enquiryPhone: String?,
)
