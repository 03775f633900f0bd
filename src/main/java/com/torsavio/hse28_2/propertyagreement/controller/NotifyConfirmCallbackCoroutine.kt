/*
 * Runs the controller's form-check action, if set, after a confirm.
 */
package com.torsavio.hse28_2.propertyagreement.controller

class NotifyConfirmCallbackCoroutine(private val controller: AgreementPersonalInfoViewController) {
    suspend fun run() {
        controller.getFormCheckAction()?.invoke()
    }
}
