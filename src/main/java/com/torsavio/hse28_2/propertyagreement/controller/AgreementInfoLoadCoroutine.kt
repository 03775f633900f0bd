/*
 * Sets up the controller's views and form, reports a non-full validation result to the delegate if
 * one is set, then runs a callback step on the main dispatcher.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AgreementInfoViewController.loadAgreementInfo() {
    setupViews()
    setupForm()
    delegate?.didAgreementInfo(validateAgreementInfo(isFullViaditage = false))
    withContext(Dispatchers.Main) {
        NotifyDelegateAndSaveCoroutine.InvokeCallbackCoroutine(this@loadAgreementInfo).execute()
    }
}
