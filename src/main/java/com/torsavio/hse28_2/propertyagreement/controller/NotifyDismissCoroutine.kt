/*
 * Runs the controller's form-check action, if set, when the form is submitted.
 */
package com.torsavio.hse28_2.propertyagreement.controller

class NotifyDismissCoroutine(private val controller: AgreementPersonalInfoViewController) {
    suspend fun run() {
        controller.getFormCheckAction()?.invoke()
    }
}
