/*
 * Handles a tap on a contact action (call, WhatsApp, SMS or WeChat) after asking the controller to
 * toggle the favourite if needed. With one entry it acts at once. With several it shows a chooser
 * dialog with one button per entry, and each button runs handleContactAction, which does the
 * action and dismisses the dialog. Each action that is done reports its FIELD, together with
 * fieldsList, through the adapter's delegate. In each entry pair, the first part is the displayed
 * number, and the second part is passed to openUrlPreferWhatsApp or sendSms.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.Manifest
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp
import com.torsavio.hse28_2.basic.model.showWeChatContactDialog
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModel.FIELD
import hk.com.squarefoot.app.R

class ContactActionClickListener(
    private val adapter: NewHomesDetailAdapter,
    private val items: List<Pair<String, String>>,
    private val actionRes: Int,
    private val holder: NewHomesDetailAdapter.ContactViewHolder,
    private val fieldsList: List<Pair<String, String>>,
    private val wechatTag: String
): ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        adapter.controller.toggleFavouriteIfNeeded()

        // An empty items list falls through both branches, so only the favourite toggle happens.
        if (items.size > 1) {
            val inflater = LayoutInflater.from(v.context)
            val dialogLayout = inflater.inflate(R.layout.custom_alert_dialog, null)
            val flexLayout = dialogLayout.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
            val title = dialogLayout.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            // The action string is a format template, and filling it with an empty string gives a
            // general title rather than one for a single entry.
            title.text = String.format(v.context.getString(actionRes), "")
            val customAlertDialog = AlertDialog.Builder(v.context).setView(dialogLayout).show()

            for (pair in items) {
                // 8-digit local numbers get the 852 country code
                var phone: String = pair.first
                // Example: "12345678" becomes "85212345678" for dialling, while the button still
                // shows the unprefixed pair.first.
                if (phone.length == 8) {
                    phone = "852$phone"
                }

                // The height of 120 is in raw pixels, because LayoutParams takes pixel values.
                val layoutParamsButton = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 120
                )
                val button: Button = Button(holder.rootView.context)
                button.layoutParams =
                    layoutParamsButton
                button.textSize = 18f
                button.text = pair.first
                button.setPadding(30, 15, 30, 15)
                // The text colour switches between the pressed and normal resource colours through
                // state_pressed.
                button.setTextColor(
                    createColorStateListFromResources(
                        holder.rootView.context,
                        R.color.color_acticePressGary, R.color.color_acticeNormalBlack,
                        android.R.attr.state_pressed
                    )
                )
                button.setOnClickListener {
                    // WeChat is counted here because handleContactAction has no WeChat branch.
                    // handleContactAction still runs afterwards, so the chooser is dismissed.
                    if (actionRes == R.string.contactInfo_action_wechat) {
                        showWeChatContactDialog(adapter.controller.requireActivity(), pair, wechatTag)
                        adapter.delegate?.IncrementCounter(FIELD.wechat, fieldsList)
                    }
                    handleContactAction(
                        actionRes, v, pair, adapter, phone, customAlertDialog, fieldsList, it
                    )
                }
                flexLayout.addView(button)
            }

        } else if (items.size == 1) {
            var phone: String = items.first().first
            if (phone.length == 8) {
                phone = "852$phone"
            }
            // This stays null when actionRes matches no branch, so nothing is counted.
            var incrementCounterKey: FIELD? = null
            when (actionRes) {
                R.string.contactInfo_action_call -> {
                    incrementCounterKey = FIELD.phone
                    adapter.callNumber(phone, Manifest.permission.CALL_PHONE, "")
                }
                R.string.contactInfo_action_whatsapp -> {
                    incrementCounterKey = FIELD.whatsapp
                    items.first().second.let { url ->
                        openUrlPreferWhatsApp(v.context, url)
                    }
                }
                R.string.contactInfo_action_sms -> {
                    incrementCounterKey = FIELD.sms
                    adapter.controller
                        .sendSms(items.first().second, Uri.parse("smsto:${phone}"))
                }
                // With several items, WeChat is handled by the button listener before
                // handleContactAction, which neither acts on it nor counts it.
                R.string.contactInfo_action_wechat -> {
                    incrementCounterKey = FIELD.wechat
                    val pair = items[0]
                    val activity = adapter.controller.requireActivity()
                    showWeChatContactDialog(activity, pair, wechatTag)
                }
            }
            incrementCounterKey?.let {
                adapter.delegate?.IncrementCounter(it, fieldsList)
            }
        }
    }

    companion object {
        /**
         * Runs one dialog button's action for a single entry: it starts the call, WhatsApp or SMS,
         * dismisses the chooser, then reports the counter. v supplies the context for WhatsApp.
         */
        private fun handleContactAction(
            action: Int, v: View, pair: Pair<String, String>, adapter: NewHomesDetailAdapter, phone: String,
            customAlertDialog: AlertDialog, fknField: List<Pair<String, String>>, it: View
        ) {
            var incrementCounterKey: FIELD? = null
            when (action) {
                R.string.contactInfo_action_call -> {
                    incrementCounterKey = FIELD.phone
                    adapter.callNumber(phone, Manifest.permission.CALL_PHONE, "")
                }
                R.string.contactInfo_action_whatsapp -> {
                    incrementCounterKey = FIELD.whatsapp
                    openUrlPreferWhatsApp(v.context, pair.second)
                }
                R.string.contactInfo_action_sms -> {
                    incrementCounterKey = FIELD.sms
                    adapter.controller
                        .sendSms(pair.second, Uri.parse("smsto:${phone}"))
                }
            }
            // Dismissal happens for every action, WeChat and unmatched ones included, before any
            // counting.
            customAlertDialog.dismiss()
            incrementCounterKey?.let {
                adapter.delegate?.IncrementCounter(it, fknField)
            }
        }
    }

}
