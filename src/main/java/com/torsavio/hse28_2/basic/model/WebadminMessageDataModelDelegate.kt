/*
 * Callbacks a WebadminMessageDataModel uses to return captcha text, the server's message after a
 * send, or an error.
 */
package com.torsavio.hse28_2.basic.model

interface WebadminMessageDataModelDelegate {
    fun didGetTokenRemoteWebadminMessage(captchaText: String)
    fun didSetRemoteWebadminMessage(result: String? = null)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
