package com.torsavio.hse28_2.propertyagreement.controller

import android.util.Log
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs

/**
 * Binds the form fields and submits the agreement; without an id or token
 * it only dismisses the open dialogs.
 */
class SubmitAgreementInfoCoroutine(private val controller: AgreementInfoViewController) {
    suspend fun execute() {
        val agreementId = controller.agreementId
        val token = controller.sessionToken
        // Both id and token must be present; if either is null, no fields are bound and nothing is
        // submitted.
        if (agreementId != null && token != null) {
            controller.nameField.bind(controller)
            controller.emailField.bind(controller)
            controller.phoneField.bind(controller)

            // The signed flag is sent as the string "1" or "0".
            controller.agreementApi.submit(agreementId, token, if (controller.isSigned) "1" else "0")
        } else {
            controller.dismissFragmentDialogs()
        }
        // Logged on both branches.
        Log.i(controller.logTag, "withContext done")
    }

}
