/*
 * Counts down from count to zero once per second, updating the close button only while the
 * controller is still added. At zero, the button is restyled, relabelled and enabled. On earlier
 * ticks, an AppPreferences flag chooses between showing a numbered label and hiding the content,
 * with an optional dialog. It must run inside a coroutine.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import android.widget.TextView
import app.listing.form.FormInputs
import com.torsavio.hse28_2.basic.model.createRoundedBackground
import com.torsavio.hse28_2.basic.model.showDialog
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import hk.com.squarefoot.app.R
import kotlinx.coroutines.delay
import prefs.AppPreferences

// Ticks once per second on the close button and enables it when the count reaches zero.
suspend fun closeCountdown(
    count: Int,
    controller: TestPropertyFormContentViewController,
    closeButton: TextView,
    inputData: FormInputs,
    formInfo: PropertyFormInfo?,
) {
    // Local to this call, so each new countdown can show the dialog again.
    var alertShown = false
    // The range includes both ends: count 3 gives ticks 3, 2, 1 and 0, four in all. A negative
    // count runs no ticks.
    for (i in count downTo 0) {
        // Once the controller is detached, ticks skip all view work but still delay, so the loop
        // runs to its end.
        if (controller.isAdded) {
            if (i == 0) {
                closeButton.apply {
                    background = context.createRoundedBackground(
                        R.color.color_DarkGray,
                        R.color.color_black,
                        R.color.color_white,
                        2
                    )
                    text = resources.getString(R.string.common_close)
                    isEnabled = true
                }
            } else {
                // With the safe-IP flag set, no number is shown and the content is hidden on every
                // tick; the alert dialog appears at most once.
                if (AppPreferences.getBoolean("isInSafeIP", false)) {
                    closeButton.text = " Is Safe IP will be auto close "
                    controller.contentLayout?.visibility = View.GONE
                    // The dialog is only considered when the stored step starts with "type", in
                    // any case, and formInfo is non-null.
                    if (inputData.formStorageStep.startsWith("type", ignoreCase = true) && formInfo != null) {
                        formInfo.preliminaryAlertMsg?.takeIf {
                            it.isNotEmpty()
                        }?.takeIf { controller.isAdded && !alertShown }?.let {
                            alertShown = true
                            controller.showDialog(
                                controller.requireContext(),
                                null,
                                formInfo.preliminaryAlertMsg,
                                positiveText = controller.getString(R.string.common_confirm)
                            )
                        }
                    }
                } else {
                    // For example, i = 5 gives the close string followed by " (5)".
                    closeButton.text = closeButton.resources.getString(R.string.common_close) +" ("+ i + ")"
                }
            }
        }
        // This also runs after the zero tick, so the call returns about a second after enabling.
        // Cancelling the coroutine stops the loop here.
        delay(1000)
    }
}
