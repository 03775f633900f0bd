package com.torsavio.hse28_2.member.Model

import registration.RegisterSettings

/**
 * Callbacks a member registration data model uses to report each step of sign-up: form submit,
 * email and phone checks, SMS code request and verification.
 */
interface MemeberRegisterFormDataModelDelegate {
    fun didSubmitForm(result: Boolean, msg: String?)
    fun didEmailCheck(result: Boolean, msg: String?)
    /**
     * canSendSms says whether an SMS code may be requested for this phone; the two status strings
     * are passed through as received.
     */
    fun didPhoneCheck(canSendSms: Boolean, phone_email_status: String?, waiting_for_email_verify: String?, msg: String?)
    fun didRequestSmsCode(result: Boolean, msg: String?)
    fun didVerifyCodeCheck(result: Boolean, msg: String)
    fun didMobileVerifyCodeCheck(result: Boolean, msg: String?)
    fun didCloudflareTurnstile(html: String?)
    /**
     * General completion callback, keyed by the TAG of the operation that finished.
     */
    fun didMemeberRegisterForm(tag: MemeberRegisterFormDataModel.TAG, result: Boolean, msg: String?)

    /**
     * Called when an error occurs in the data model
     *
     * @param errorCode Server error code if available
     * @param errorMsg Error message to display
     * @param fatal Whether this error is fatal
     * @param redirectTo Deep link to redirect to
     * @param dismissVCOnCancel Whether to dismiss the view controller on cancel
     * @param tag Operation tag that caused the error
     */
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String?
    )

    /**
     * Called when privacy terms are requested
     * 
     * @param register Optional RegisterSettings object
     */
    fun didrequestPrivacyTerms(register: RegisterSettings? = null)
    
    /**
     * Called when forgot password with code is completed
     * 
     * @param email Email address used for verification
     * @param userId User ID from the verification response
     * @param emailVerifyCode Email verification code from the response
     */
    fun didForgotPasswordWithCode(email: String, userId: String, emailVerifyCode: String)
}
