/*
 * Holds registration settings decoded with Gson, each field bound to its JSON key by
 * SerializedName and left null when the key is absent. The computed properties give shorter names
 * over those raw fields.
 */
package registration

import com.google.gson.annotations.SerializedName

data class Register(

	@field:SerializedName("canSendSMS")
	val canSendSMS: Boolean? = null,

	@field:SerializedName("cloudflare_turnstile")
	val cloudflareTurnstile: Any? = null,

	@field:SerializedName("privacyHtml")
	val privacyHtml: String? = null,

	@field:SerializedName("register_receive_newsletter_via_email_1")
	val registerReceiveNewsletterViaEmail1: String? = null,

	@field:SerializedName("register_receive_newsletter_via_email_2")
	val registerReceiveNewsletterViaEmail2: String? = null,

	@field:SerializedName("sendSMSWaitingSec")
	val sendSMSWaitingSec: String? = null,

	@field:SerializedName("termsHtml")
	val termsHtml: String? = null,

	@field:SerializedName("use_cloudflare_turnstile")
	val useCloudflareTurnstile: Boolean? = null,

	@field:SerializedName("whatsapp_to_us_if_verfication_failed")
	val whatsappToUsIfVerficationFailed: String? = null,
	@field:SerializedName("privacyUrl")
	val privacyUrl: String? = null,
	@field:SerializedName("termsUrl")
	val termsUrl: String? = null
) {
	/**
	 * Null and false both read as false, so only an explicit true allows sending.
	 */
	val canSendSms: Boolean get() = canSendSMS == true
	/**
	 * Passed through as text; no conversion to a number happens here.
	 */
	val resendSeconds: String? get() = sendSMSWaitingSec
	/**
	 * The title and content come from the keys ending in _1 and _2 respectively.
	 */
	val newsletterTitle: String? get() = registerReceiveNewsletterViaEmail1
	val newsletterContent: String? get() = registerReceiveNewsletterViaEmail2
}

/** The register form and the other member screens name the same settings RegisterSettings. */
typealias RegisterSettings = Register
