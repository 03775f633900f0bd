/*
 * Finalizes the form and clears errors before handing it to the delegate. It then runs the dismiss
 * notification on the main thread.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubmitAgreementCoroutine(private val controller: AgreementPersonalInfoViewController) {
    suspend fun run() {
        controller.finishForm()
        controller.clearFormErrors()
        // Arguments are evaluated only when a delegate exists. The dismiss step runs either way.
        controller.getDelegate()?.didAgreementPersonalInfo(
            controller.getAgreementForm(),
            controller.handleReminderToggle(false)
        )
        withContext(Dispatchers.Main) {
            NotifyDismissCoroutine(controller).run()
        }
    }
}
