/*
 * Finalizes the agreement form, hands it to the delegate, then runs the confirm notification on
 * the main thread.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfirmAgreementCoroutine(private val controller: AgreementPersonalInfoViewController) {
    suspend fun run() {
        controller.finishForm()
        controller.clearFormErrors()
        // With no delegate, handleReminderToggle(false) is never called, but the notification
        // still runs.
        controller.getDelegate()?.didAgreementPersonalInfo(
            controller.getAgreementForm(),
            controller.handleReminderToggle(false)
        )
        withContext(Dispatchers.Main) {
            NotifyConfirmCallbackCoroutine(controller).run()
        }
    }
}
