/*
 * Prepares the agreement form: loads options for three fields, then sets up and styles the radio
 * groups. It schedules a delayed check that hides the loading layout and submits the form if it is
 * ready, then stops refreshing.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.member.listingAuthorization.controller.LAArgeementInfoViewController.FormTag

internal class ShowFormCoroutine(private val controller: LAArgeementInfoViewController) {
    suspend operator fun invoke() {
            controller.loadOptions(FormTag.contractLang)
            controller.loadOptions(FormTag.exclusiveAgency)
            controller.loadOptions(FormTag.agencyRelationship)
            controller.setupRadioGroup(FormTag.viewPermission, FormTag.viewPermissionTitle)
            controller.styleRadioGroups()
            // The main looper's Handler runs the block on the main thread whatever dispatcher this
            // runs on, and coroutine cancellation does not cancel it.
            val handler = Handler(Looper.getMainLooper())
            // After 500 ms on the main thread: hide the loading layout and, if the form is ready, report it
            handler.postDelayed({
                controller.loadingLayout?.setVisibleOrGone(false)
                // isAdded skips the submit if the controller was detached during the delay.
                if (controller.isAdded && controller.isFormReady()) {
                    controller.clearFormErrors()
                    controller.delegate?.didAgreementInfo(controller.currentAgreementInfo(), controller.buildAgreementInfo(false))
                    controller.finishAgreementSubmit()
                }
            }, 500L)
            // Runs at once, before the delayed block fires.
            controller.setRefreshing(false)
            Log.i(controller.logTag, "withContext done")
    }
}
