/*
 * Callbacks for captcha refresh results: the results text, or an error tagged with its request.
 */
package com.torsavio.hse28_2.basic.model

interface AuthenticationDataModelDelegate {
    fun didCloudflareTurnstile(html: String?)

    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String?
    )
}
