/*
 * Confirms a hold or unhold on the owner's ad, then passes the ad id and its current
 * statusHoldbyUser flag to setHold on the host's owner actions.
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

class OwnerHoldClickListener(
    private val pair: Pair<Owner, OwnerActionState>,
    private val context: Context,
    private val host: DetailActionHost,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The label follows the current state: an ad already held by the user gets the unhold
        // text, otherwise the hold text. It is lowercased before going into common_confirmation.
        val i =
            if (pair.first.statusHoldbyUser)
                R.string.property_owner_unhold
            else
                R.string.property_owner_hold
        AlertDialog.Builder(context)
            .setMessage(String.format(context.getString(R.string.common_confirmation), context.getString(i).lowercase()))
            .setPositiveButton(context.getString(R.string.common_confirm)) { d: DialogInterface, which: Int ->
                onConfirm(d, which) }
            .setNegativeButton(context.getString(R.string.common_cancel)) { d: DialogInterface, which: Int ->
                onCancel(d, which) }
            .setCancelable(false).create().show()
    }

    /**
     * setHold receives the flag as it was when the dialog opened. For a held ad, it gets (adId,
     * true) after the user confirms the unhold prompt.
     */
    private fun onConfirm(dialog: DialogInterface, which: Int) { DetailActionHost.ownerActions(host).setHold(pair.first.adId, pair.first.statusHoldbyUser) }

    /**
     * Cancel adds nothing; the dialog closes on the button press.
     */
    private fun onCancel(dialog: DialogInterface, which: Int) {}
}
