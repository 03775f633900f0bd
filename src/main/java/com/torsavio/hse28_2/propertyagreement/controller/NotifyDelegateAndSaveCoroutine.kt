package com.torsavio.hse28_2.propertyagreement.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares the agreement, hands it to the delegate, clears the draft and
 * then runs the completion callback on the main dispatcher.
 */
class NotifyDelegateAndSaveCoroutine(
    private val controller: AgreementInfoViewController
) {
    /**
     * Steps run in order on the caller's context, so the delegate sees the prepared agreement
     * before the draft is cleared; only the callback is moved to the main dispatcher.
     */
    suspend fun execute() {
        controller.prepareAgreement()
        // With no delegate the agreement is neither built nor passed, but the draft is still
        // cleared.
        controller.delegate?.didAgreementInfo(controller.buildAgreementInfo(shouldUpload = false))
        controller.clearDraft()
        withContext(Dispatchers.Main) { InvokeCallbackCoroutine(controller).execute() }
    }

    class InvokeCallbackCoroutine(
        private val controller: AgreementInfoViewController
    ) {
        suspend fun execute() {
            controller.completionCallback?.invoke()
        }
    }
}
