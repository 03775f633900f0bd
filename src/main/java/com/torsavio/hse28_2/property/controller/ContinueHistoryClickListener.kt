/*
 * Handles the dialog's continue option: if the checkbox is ticked it turns off the stored
 * last-history reminder flag, and in either case it then closes the dialog.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import prefs.AppPreferences

internal class ContinueHistoryClickListener(
    private val checkBox: CheckBox,
    private val dialog: AlertDialog
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        if (checkBox.isChecked) {
            AppPreferences.setBoolean("property_last_history_reminder", false)
        }
        dialog.dismiss()
    }
}
