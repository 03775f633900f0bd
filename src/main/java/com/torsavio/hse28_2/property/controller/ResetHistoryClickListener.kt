/*
 * Handles the dialog's reset option. It turns search history off, sets the on-off count flag, and
 * clears the last-history reminder only if the checkbox is ticked. It then runs the fragment's
 * reset callback if one is set and closes the dialog.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import prefs.AppPreferences

internal class ResetHistoryClickListener(
    private val checkBox: CheckBox,
    private val fragment: PropertyListFragment,
    private val dialog: AlertDialog
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        AppPreferences.setBoolean("property_previous_search_history_on_off", false)
        AppPreferences.setBoolean("property_previous_search_history_on_off_count", true)
        if (checkBox.isChecked) {
            AppPreferences.setBoolean("property_last_history_reminder", false)
        }
        fragment.resetCallback?.invoke()
        dialog.dismiss()
    }
}
