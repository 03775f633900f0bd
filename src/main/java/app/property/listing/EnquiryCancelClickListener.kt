/*
 * Throttled click handler for the enquiry dialog's cancel button. It asks the holder for a cancel
 * action built from the cell view model and context, runs that action if one is returned, and then
 * closes the dialog.
 */
package app.property.listing

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.property.listing.PropertyItemActions.PropertyItemHolder
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.viewmodel.PropertyList_CellViewModel

class EnquiryCancelClickListener(private val holder: PropertyItemHolder,
                                 private val model: PropertyList_CellViewModel,
                                 private val context: Context,
                                 private val dialog: AlertDialog) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        PropertyItemHolder.cancelAction(holder, model, context)?.invoke()
        // The dialog is dismissed even when no action is returned.
        dialog.dismiss()
    }
}
