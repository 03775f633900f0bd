/*
 * Throttled click handler that flips the owner's ad between sold and not sold. It picks a label
 * from the current statusSold and asks for confirmation in a non-cancelable dialog. On confirm it
 * sends the negated flag and the adId to the owner view model.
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
 * Confirms and toggles the "sold" status for a property.
 */
internal class SoldToggleClickListener(
    private val pair: Pair<Owner, OwnerActionState>,
    private val context: Context,
    private val host: PropertyDetailViewController.DetailActionHost,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // statusSold true picks property_owner_sold_un and false picks property_owner_sold. The
        // label is lower-cased and inserted into the common_confirmation format string.
        val stringResId =
            if (pair.first.statusSold) R.string.property_owner_sold_un else R.string.property_owner_sold
        // statusSold is read again when confirm is pressed, so statusSold false sends true to
        // setSoldStatus.
        AlertDialog.Builder(context)
            .setMessage(
                String.format(
                    context.getString(R.string.common_confirmation),
                    context.getString(stringResId).lowercase(),
                ),
            )
            .setPositiveButton(context.getString(R.string.common_confirm), { _, _ ->
                host.ownerViewModel().setSoldStatus(pair.first.adId, !pair.first.statusSold)
            })
            .setNegativeButton(context.getString(R.string.common_cancel)) { _, _ -> }
            .setCancelable(false)
            .create()
            .show()
    }
}
