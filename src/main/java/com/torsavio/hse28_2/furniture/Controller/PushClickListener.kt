/*
 * Pushes one listing after the user confirms in a non-cancelable dialog. The listing key goes to
 * the adapter's data model only from the confirm button, and cancel simply closes the dialog.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController.FurnitureDetailAdapter
import com.torsavio.hse28_2.furniture.Model.FurnitureOwner
import hk.com.squarefoot.app.R

class PushClickListener(
    private val adapter: FurnitureDetailAdapter,
    private val pair: Pair<String, FurnitureOwner>
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // Unlike delete, no owner flag is checked here, so every tap that passes the throttle
        // shows the dialog. The message fills the confirmation template with the push label.
        AlertDialog.Builder(v.context)
            .setMessage(String.format(v.context.getString(R.string.common_confirmation),v.context.getString(R.string.owner_push)))
            .setPositiveButton(v.context.getString(R.string.common_confirm), { dialog, which ->pushConfirmed(adapter,pair,dialog,which)})
            .setNegativeButton(v.context.getString(R.string.common_cancel), { dialog, which ->dismissDialog(dialog,which) })
            .setCancelable(false)
            .create().show()
    }
    companion object {
        /**
         * The dialog and which arguments are unused, and the push is keyed by pair.first alone.
         */
        private fun pushConfirmed(adapter: FurnitureDetailAdapter, pair: Pair<String, FurnitureOwner>, dialog: DialogInterface, which: Int) {
            adapter.getDataModel().pushChair(pair.first)
        }
        /**
         * Left empty because the dialog closes itself when a button is pressed.
         */
        private fun dismissDialog(dialog: DialogInterface, which: Int) {
        }
    }
}
