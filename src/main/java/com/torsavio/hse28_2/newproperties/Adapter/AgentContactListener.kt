/*
 * Handles a throttled tap on the agent-contact control, choosing between a phone call and the
 * page's own enquiry section from the detail's enquiry form. When enquirySendToAgentad is exactly
 * "0", a confirmation dialog leads to the adapter's call request, or a toast reports that no sales
 * phone exists. Any other value makes the adapter's delegate scroll to the AgentContact item and
 * starts the shiny animation. The companion functions are the dialog button handlers.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import agent.DetailRender2
import agent.EnquiryForm
import hk.com.squarefoot.app.R

// Agent contact listener
internal class AgentContactListener(
    private val detail: DetailRender2,
    private val adapter: NewPropertiesDetailAdapter
) : ThrottledClickListener() {
    companion object {
        // Call agent after confirmation
        fun callAgent(adapter: NewPropertiesDetailAdapter, enquiryForm: EnquiryForm, di: DialogInterface, i: Int) {
            // When reached from the dialog below, the phone is non-empty, so the empty-string
            // fallback only satisfies the nullable type.
            adapter.requestCall(enquiryForm.enquiryPhone ?: "", Manifest.permission.CALL_PHONE, "")
        }

        // Cancel handler; the dialog closes by itself
        fun dismissDialog(di: DialogInterface, i: Int) {
            // Do nothing
        }
    }
    // ThrottledClickListener
    override fun onThrottledClick(v: View) {
        val enquiryForm = detail.enquiryForm
        // Without an enquiry form the tap does nothing.
        if (enquiryForm != null) {
            if (enquiryForm.enquirySendToAgentad == "0") {
                // Has phone number - show call confirmation
                if (enquiryForm.enquiryPhone?.isNotEmpty() == true) {
                    val alertDialog = AlertDialog.Builder(v.context).create()
                    alertDialog.setMessage(v.context.getString(R.string.new_property_detail_enquiry_to, detail.newpropertyName1))
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, v.context.resources.getText(R.string.common_confirm)) { di, i ->
                        callAgent(adapter, enquiryForm, di, i)
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, v.context.resources.getText(R.string.common_cancel)) { di, i ->
                        dismissDialog(di, i)
                    }
                    // Taps outside the dialog no longer close it.
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                } else {
                    Toast.makeText(v.context, v.context.resources.getString(R.string.new_Property_call_no_sale_phone, detail.newpropertyName1), Toast.LENGTH_SHORT).show()
                }
            } else {
                // Send to agent - scroll to enquiry section
                adapter.delegate?.didScrollToPositionItem(
                    adapter.findItemPosition(NewHomesDetailViewController.TAG.AgentContact.ordinal)
                )
                // The flag is set before the animation action is fetched; if that action is null,
                // nothing is run.
                adapter.shinyRunning = true
                adapter.shinyAnimationAction()?.invoke()
            }
        }
    } // ThrottledClickListener
}
