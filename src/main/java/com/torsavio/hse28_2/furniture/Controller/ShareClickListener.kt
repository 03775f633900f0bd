/*
 * Opens a contact link, preferring WhatsApp, with the contact's default message attached. If the
 * adapter holds a reminder, the user first confirms it in a non-cancelable dialog, and only then
 * does the confirm branch build the link.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.content.DialogInterface
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController.FurnitureDetailAdapter
import com.torsavio.hse28_2.furniture.Model.Furniture_Detail
import hk.com.squarefoot.app.R

class ShareClickListener(
    private val adapter: FurnitureDetailAdapter,
    private  val url:String,
    private  val contact: Furniture_Detail.Contact2
): ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A null or empty reminder skips the dialog and opens the link at once.
        var s = adapter.reminder
        if(s?.isNotEmpty()?:false){
            AlertDialog.Builder(v.context).setMessage(s?:"")
                .setPositiveButton(v.resources.getString(R.string.common_confirm), {dialog: DialogInterface, which: Int -> shareFurniture(v,url,contact,dialog,which)})
                .setNegativeButton(v.resources.getString(R.string.common_cancel), {dialog: DialogInterface, which: Int -> dismissDialog(dialog,which) })
                .setCancelable(false)
                .create().show()
        }
        else{
            // The message is URL-encoded and appended with "&", so url must already carry a query
            // string. For example, "…?phone=1" with message "Hi there" becomes
            // "…?phone=1&text=Hi%20there".
            openUrlPreferWhatsApp(v.context,url + "&text=" + Uri.encode(contact.default_message))
        }
    }
    companion object {
        /**
         * Builds the same link as the direct branch and runs only after the reminder is confirmed.
         */
        private fun shareFurniture(v:View,url: String, contact: Furniture_Detail.Contact2,dialog: DialogInterface, which: Int) {
            openUrlPreferWhatsApp(v.context,url + "&text=" +  Uri.encode(contact.default_message))
        }
        /**
         * Cancel only closes the dialog, so nothing is opened.
         */
        private fun dismissDialog(dialog: DialogInterface, which: Int) {
        }
    }
}
