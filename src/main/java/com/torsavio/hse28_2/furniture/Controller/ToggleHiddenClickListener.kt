/*
 * Flips a listing's hidden state after the user confirms in a non-cancelable dialog. The dialog
 * text and the value sent to the data model both come from the owner's isHidden flag, so they
 * always describe the same change.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController.FurnitureDetailAdapter
import com.torsavio.hse28_2.furniture.Model.FurnitureOwner
import hk.com.squarefoot.app.R

class ToggleHiddenClickListener(
    private val pair: Pair<String, FurnitureOwner>,
    private val adapter: FurnitureDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A null isHidden counts as visible, so the dialog offers to hide the listing.
        val stringReference = if(pair.second.isHidden?:false) R.string.owner_hidden_to_unset else R.string.owner_hidden_to_set
        AlertDialog.Builder(v.context)
            .setMessage(String.format(v.context.getString(R.string.common_confirmation),v.context.getString(stringReference)))
            .setPositiveButton(v.context.getString(R.string.common_confirm), { dialog, which ->toggleHidden(adapter,pair,dialog,which)})
            .setNegativeButton(v.context.getString(R.string.common_cancel), { dialog, which ->dismissDialog(dialog,which) })
            .setCancelable(false)
            .create().show()
    }

    companion object {
        /**
         * Sends the negation of isHidden as read when the button is pressed. true sends false, and
         * false or null sends true, keyed by pair.first.
         */
        private fun toggleHidden(adapter: FurnitureDetailAdapter, pair: Pair<String, FurnitureOwner>, dialog: DialogInterface, which: Int) {
            adapter.getDataModel().setChairHidden(
                pair.first,
                !(pair.second.isHidden?:false)
            )
        }
        /**
         * Empty because the cancel button needs no work beyond closing the dialog.
         */
        private fun dismissDialog(dialog: DialogInterface, which: Int) {
        }
    }
}
