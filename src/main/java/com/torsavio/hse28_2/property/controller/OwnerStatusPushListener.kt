/*
 * Asks for confirmation, then calls pushStatus with the owner's ad id through the host's owner
 * actions.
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

class OwnerStatusPushListener(
    private val context: Context,
    private val pair: Pair<Owner, OwnerActionState>,
    private val host: DetailActionHost,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The owner's statusPushStr text, not a string resource, is inserted into the
        // common_confirmation template, so the prompt shows whatever text the Owner carries.
        AlertDialog.Builder(context).setMessage(String.format(context.getString(R.string.common_confirmation), pair.first.statusPushStr))
            .setPositiveButton(context.getString(R.string.common_confirm)) { dialog: DialogInterface, which: Int ->
                onConfirm(dialog, which)
            }
            .setNegativeButton(context.getString(R.string.common_cancel)) { dialog: DialogInterface, which: Int ->
                onCancel(dialog, which)
            }
            .setCancelable(false).create().show()
    }

    /**
     * Runs only from the positive button. The dialog is non-cancelable, so back presses and
     * outside taps cannot close it without a choice.
     */
    private fun onConfirm(dialog: DialogInterface, which: Int) { DetailActionHost.ownerActions(host).pushStatus(pair.first.adId) }

    /**
     * Cancel adds nothing beyond closing the dialog.
     */
    private fun onCancel(dialog: DialogInterface, which: Int) {}
}
