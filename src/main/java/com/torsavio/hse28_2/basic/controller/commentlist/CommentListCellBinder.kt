package com.torsavio.hse28_2.basic.controller.commentlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.binding.CommentListCellBinding
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.model.setTextOrHide
import hk.com.squarefoot.app.R

/**
 * Fills one comment row (comment_list_row) from its cell model: the sender's name, avatar and
 * contacts, each contact shown only when given and wired to the model's button action, and the
 * report and delete buttons at the bottom.
 */
class CommentListCellBinder {
    fun bind(cellViewModel: CommentList_CellViewModel, cellBinding: CommentListCellBinding, fragment: Fragment) {
        val root = cellBinding.root
        val phone = cellViewModel.comment_phone.value.orEmpty()
        val email = cellViewModel.comment_email.value.orEmpty()
        root.findViewById<TextView>(R.id.tv_check_msg_user_id).setTextOrHide(cellViewModel.comment_name.value)
        root.findViewById<TextView>(R.id.tv_check_msg_tel).setTextOrHide(phone)
        root.findViewById<TextView>(R.id.tv_check_msg_email).setTextOrHide(email)
        root.findViewById<TextView>(R.id.tv_check_msg_wechat).apply {
            setTextOrHide(cellViewModel.comment_wechat.value)
            setOnClickListener { cellViewModel.wechatButtonPressed?.invoke() }
        }
        val avatar = root.findViewById<ImageView>(R.id.img_check_msg_member_icon)
        val avatarUrl = cellViewModel.avatar.value
        if (!avatarUrl.isNullOrBlank()) Glide.with(fragment).load(avatarUrl).into(avatar)
        else Glide.with(fragment).clear(avatar)

        val hasWhatsapp = phone.isNotEmpty() && cellViewModel.comment_whatsapp.value == true
        root.findViewById<View>(R.id.img_check_msg_whatsapp).visibility = if (hasWhatsapp) View.VISIBLE else View.GONE
        showAction(root.findViewById(R.id.rl_check_msg_whatsapp), hasWhatsapp, cellViewModel.whatsappButtonPressed)
        showAction(root.findViewById(R.id.rl_check_msg_call), phone.isNotEmpty(), cellViewModel.callButtonPressed)
        showAction(root.findViewById(R.id.rl_check_msg_email), email.isNotEmpty(), cellViewModel.emailButtonPressed)

        val buttons = root.findViewById<FlexboxLayout>(R.id.fl_check_msg_bottom_button)
        buttons.removeAllViews()
        cellViewModel.reportButtonPressed?.let { addButton(buttons, R.string.common_complaint, it) }
        // Property comments say whether they may be deleted; furniture comments leave the flag unset.
        if (cellViewModel.comment_delete.value != false) {
            cellViewModel.deleteButtonPressed?.let { addButton(buttons, R.string.commentList_delete, it) }
        }
    }

    private fun showAction(view: View, shown: Boolean, action: (() -> Unit)?) {
        view.visibility = if (shown) View.VISIBLE else View.GONE
        view.setOnClickListener { action?.invoke() }
    }

    private fun addButton(buttons: FlexboxLayout, textRes: Int, action: () -> Unit) {
        buttons.addView(TextView(buttons.context).apply {
            setText(textRes)
            setOnClickListener { action() }
        })
    }
}
