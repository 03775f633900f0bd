/*
 * Deletes one listing after the user confirms in a non-cancelable dialog. The confirm button hands
 * the listing key to the adapter's data model, and the cancel button does nothing beyond closing
 * the dialog.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController.FurnitureDetailAdapter
import com.torsavio.hse28_2.furniture.Model.FurnitureOwner
import hk.com.squarefoot.app.R

class DeleteClickListener(
    private val pair: Pair<String, FurnitureOwner>,
    private val adapter: FurnitureDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // allowDelete is nullable, and both null and false make the tap do nothing, so only an
        // explicit true shows the dialog.
        pair.second.allowDelete?.let{
            if(it){
                // The message nests two format strings: the confirmation text is filled with the
                // delete label, and that result is filled into the non-recoverable warning.
                AlertDialog.Builder(v.context)
                    .setMessage(String.format(v.context.getString(R.string.common_non_recoverable),String.format(v.context.getString(R.string.common_confirmation),v.context.getString(R.string.owner_delete))))
                    .setPositiveButton(v.context.getString(R.string.common_confirm), { dialog, which ->deleteConfirmed(adapter,pair,dialog,which)})
                    .setNegativeButton(v.context.getString(R.string.common_cancel), { dialog, which ->dismissDialog(dialog,which) })
                    .setCancelable(false)
                    .create().show()
            }
        }
    }
    companion object {
        /**
         * Reached only from the positive button. Deletion is keyed by pair.first, and dialog and
         * which are unused.
         */
        private fun deleteConfirmed(adapter: FurnitureDetailAdapter,pair: Pair<String, FurnitureOwner>, dialog: DialogInterface, which: Int) {
            adapter.getDataModel().deleteChair(pair.first)
        }
        /**
         * The cancel handler is empty because AlertDialog buttons close the dialog by themselves.
         */
        private fun dismissDialog(dialog: DialogInterface, which: Int) {
        }
    }
}
