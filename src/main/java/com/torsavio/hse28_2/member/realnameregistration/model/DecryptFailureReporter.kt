/*
 * Sends a fatal "Unable to decrypt result" failure with no code or redirect to the registration
 * model's delegate, if one is set.
 */
package com.torsavio.hse28_2.member.realnameregistration.model

class DecryptFailureReporter(private val model: RealNameRegisDataModel) {

    fun report() {
        model.getDelegate()?.didFailWithError(
            errorCode = null,
            errorMsg = "Unable to decrypt result",
            fatal = true,
            redirectTo = null,
            dismissVCOnCancel = null
        )
    }
}
