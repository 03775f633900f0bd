/*
 * Finalizes the form and clears errors before passing the form to the delegate. It then runs the
 * proceed notification on the main thread.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProceedAgreementCoroutine(private val controller: AgreementPersonalInfoViewController) {
    suspend fun run() {
        controller.finishForm()
        controller.clearFormErrors()
        // The safe call skips handleReminderToggle(false) when there is no delegate. The
        // notification below still runs.
        controller.getDelegate()?.didAgreementPersonalInfo(
            controller.getAgreementForm(),
            controller.handleReminderToggle(false)
        )
        withContext(Dispatchers.Main) {
            NotifyProceedCallbackCoroutine(controller).run()
        }
    }
}
