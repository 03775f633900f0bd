/*
 * Opens the leave-message form for a listing when messaging is open, and otherwise shows the
 * listing's error text in a confirm dialog.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_DataModel
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import hk.com.squarefoot.app.R

internal class LeaveMessageClickListener(
    private val render: DetailRender,
    private val host: DetailActionHost,
    private val holder: DetailActionHost.LeaveMessageViewHolder
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The status must start with "open", and the check is case-sensitive: "open" or "open_all"
        // pass, while "closed" or a null status fall through to the error dialog.
        if (render.detailLeaveMessageStatus?.startsWith("open") == true) {
            // The form is prefilled with the listing's default enquiry text and its comment-form
            // title, and it goes through replaceFragment rather than showFragment, with no tag.
            val formVC = InputForm_ViewController()
            formVC.apply {
                action = InputForm_DataModel.ACTION.Message
                application = InputForm_DataModel.APPLICATION.property
                detailRender = render
                adid = render.detailAdid.toString()
                title = render.detailNotes.commentFormTitle
                defaultMessage = render.detailEnquiryFormDefaultMsg
            }
            AppUtils.replaceFragment(
                R.id.property_detail_fragment_container,
                formVC,
                host.fragmentManager
            )
        } else {
            // Messages are closed for this listing: show the server's error text
            AppUtils.showConfirmDialog(
                holder.view.context,
                null,
                render.detailLeaveMessagePromptErrorMsg,
                null,
                holder.view.context.getString(R.string.common_confirm)
            )
        }
    }
}
