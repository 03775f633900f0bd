/*
 * Runs the personal-info submit sequence in a fixed order. It finishes and then prepares the form,
 * and reports the form type to any delegate. The result of handleReminderToggle is passed as the
 * validity flag. Last, it runs the close notification on the main thread.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class PersonalInfoSubmitCoroutine(private val controller: AgreementPersonalInfoViewController) {
    suspend operator fun invoke(): Unit = coroutineScope {
        controller.finishForm()

        controller.prepareForm()

        // The validity check only runs when a delegate is set
        controller.delegate?.didAgreementPersonalInfo(
            controller.personalInfoType,
            controller.handleReminderToggle(isEditMode = false)
        )

        // Switches to the main dispatcher only for the close step, after the delegate has already
        // been called.
        withContext(
            Dispatchers.Main
        ) {
            NotifyCloseCoroutine(controller).run()
        }
    }
}
