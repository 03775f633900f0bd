/*
 * Throttled click handler for the owner's transfer action. It shows a confirm dialog, and only the
 * confirm button calls transferProperty on the host's owner view model with the adId from the
 * pair's Owner. Cancel only closes the dialog.
 */
package com.torsavio.hse28_2.property.controller

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.model.propertyListItem.Owner
import hk.com.squarefoot.app.R
import app.changelog.cell.OwnerActionState

/**
 * Asks for confirmation, then transfers the owner's ad.
 */
internal class TransferClickListener(
    private val context: Context,
    private val host: PropertyDetailViewController.DetailActionHost,
    private val pair: Pair<Owner, OwnerActionState>,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // The dialog is non-cancelable, so back presses and outside taps cannot dismiss it. The
        // user must pick confirm or cancel.
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.owner_property_transfer) + "?")
            .setPositiveButton(context.getString(R.string.common_confirm), { di, _ ->
                host.ownerViewModel().transferProperty(pair.first.adId)
            })
            .setNegativeButton(context.getString(R.string.common_cancel)) { _, _ -> }
            .setCancelable(false)
            .create()
            .show()
    }
}
