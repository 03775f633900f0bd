package com.torsavio.hse28_2.member.listingAuthorization.controller

import androidx.lifecycle.lifecycleScope
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LAArgeementInfoViewController : FormViewController() {
    class NoOpAgreementValueListener : OnFormElementValueChangedListener {
        override fun onValueChanged(formElement: a_2<*>) {
            // no-op
        }
    }

    fun submit() {
        lifecycleScope.launch {
            clearErrors()
            hideKeyboard()
            // The form is sent to the delegate even when invalid; validation runs with no alert
            // and its result is passed along so the delegate decides.
            delegate?.didAgreementInfo(collectFormData(), validateAgreement(alertShow = false))
            // lifecycleScope already runs on Main, so this switch only guarantees the callback
            // fires on the UI thread after the delegate returns.
            withContext(Dispatchers.Main) {
                doneCallback?.invoke()
            }
        }
    }

}
