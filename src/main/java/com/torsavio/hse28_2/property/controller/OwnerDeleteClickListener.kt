/*
 * Asks for confirmation before deleting the owner's ad. On confirm, it calls deleteAd with the
 * ad's adId through the host's owner actions.
 */
package com.torsavio.hse28_2.property.controller

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.changelog.cell.OwnerActionState
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.propertyListItem.Owner
import hk.com.squarefoot.app.R
import kotlin.Pair

class OwnerDeleteClickListener(
    private val context: Context,
    private val host: DetailActionHost,
    private val pair: Pair<Owner, OwnerActionState>,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The message nests two templates: the owner_delete text goes into common_confirmation,
        // and that result goes into common_non_recoverable.
        var msg = String.format(context.getString(R.string.common_confirmation), context.getString(R.string.owner_delete))
        msg = String.format(context.getString(R.string.common_non_recoverable), msg)
        // The dialog is not cancelable, so it closes only through its two buttons; back presses
        // and outside taps do not dismiss it.
        AlertDialog.Builder(context)
            .setMessage(msg)
            .setPositiveButton(context.getString(R.string.common_confirm)) { dialog: DialogInterface, which: Int ->
                onConfirm(dialog, which)
            }
            .setNegativeButton(context.getString(R.string.common_cancel)) { dialog: DialogInterface, which: Int ->
                onCancel(dialog, which)
            }
            .setCancelable(false).create().show()
    }

    private fun onConfirm(dialog: DialogInterface, which: Int) { DetailActionHost.ownerActions(host).deleteAd(pair.first.adId) }

    /**
     * Cancel does nothing extra; the button press itself closes the dialog.
     */
    private fun onCancel(dialog: DialogInterface, which: Int) {}
}
