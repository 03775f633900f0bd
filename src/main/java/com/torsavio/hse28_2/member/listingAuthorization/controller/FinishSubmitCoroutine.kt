/*
 * Submits the agreement form: clears errors, gives the delegate (if set) the current and freshly
 * built agreement info, finishes the submit, then calls back.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FinishSubmitCoroutine(private val controller: LAArgeementInfoViewController) {
    suspend operator fun invoke() {
        controller.clearFormErrors()
        controller.delegate?.didAgreementInfo(controller.currentAgreementInfo(), controller.buildAgreementInfo(false))
        controller.finishAgreementSubmit()
        // The completion callback runs on the main thread.
        withContext(Dispatchers.Main) { FinishCallbackCoroutine(controller).invoke() }
    }
}
