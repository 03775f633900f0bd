/*
 * Finalizes the form and clears its errors before giving it to the delegate. It then runs the save
 * notification on Dispatchers.Main.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveAgreementCoroutine(private val controller: AgreementPersonalInfoViewController) {
    suspend fun run() {
        controller.finishForm()
        controller.clearFormErrors()
        // Without a delegate, neither getAgreementForm nor handleReminderToggle(false) is
        // evaluated here.
        controller.getDelegate()?.didAgreementPersonalInfo(
            controller.getAgreementForm(),
            controller.handleReminderToggle(false)
        )
        withContext(Dispatchers.Main) {
            NotifySaveCallbackCoroutine(controller).run()
        }
    }
}
