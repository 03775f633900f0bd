/*
 * Adds contact items to the form and submits contacts when none are valid. It then marks loading
 * finished one second later.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel

class LoadAgreementItemsCoroutine(private val controller: AgreementPersonalInfoViewController) {
    suspend fun run() {
        // 8 is View.GONE, so the loading layout is hidden.
        controller.getLoadingLayout()?.setVisibility(8)
        controller.isLoading = true

        // Only items whose usage flag contains "1" are added to the form
        if (controller.getFormAction() == AgreementFormDataModel.ACTION.new_) {
            controller.contacts?.forEach { contact ->
                val usage = contact.usage ?: ""
                if (usage.contains("1")) {
                    // For new forms, a missing position becomes an empty string.
                    val position = contact.position ?: ""
                    controller.addContactItem(position, contact, true)
                }
            }
        } else {
            controller.contacts?.forEachIndexed { index, contact ->
                val usage = contact.usage ?: ""
                if (usage.contains("1")) {
                    // For other actions, a missing position falls back to the 1-based index in the
                    // full list. A third contact gets "3" even if earlier contacts were skipped.
                    val position = contact.position ?: (index + 1).toString()
                    controller.addContactItem(position, contact, true)
                }
            }
        }

        if (!controller.hasValidContacts()) {
            controller.submitContacts()
        }

        // Posting to the main looper clears isLoading after 1000 ms, whatever thread run is on.
        // The log line below fires first.
        Handler(Looper.getMainLooper()).postDelayed({
            clearLoadingState()
        }, 1000L)
        Log.i(controller.getLogTag(), "withContext done")
    }

    private fun clearLoadingState() {
        controller.isLoading = false
    }
}
