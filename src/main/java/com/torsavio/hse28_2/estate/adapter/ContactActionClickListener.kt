/*
 * Runs one contact action (call, SMS, WhatsApp, or WeChat for a single entry) from a throttled
 * click, choosing it by the string resource passed as titleRes. With several target pairs it shows
 * a dialog of buttons, one per pair and labelled by its first value. Tapping a button runs the
 * action for that pair and closes the dialog. With exactly one pair the action runs at once. After
 * a matched action, the data model's counter for that field is incremented with counterPairs, and
 * an empty actions list does nothing.
 */
package com.torsavio.hse28_2.estate.adapter

import android.Manifest
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.createColorStateList
import com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp
import com.torsavio.hse28_2.basic.model.showCopyDialogDefaults
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import hk.com.squarefoot.app.R

/**
 * titleRes both selects the action and supplies the dialog title format. counterPairs is passed
 * unchanged to incrementCounter.
 */
class ContactActionClickListener(private val actions: List<Pair<String, String>>, private val titleRes: Int, private val adapter: EstateDetailAdapter, private val contactActions: EstateDetailAdapter.EstateContactActions, private val counterPairs: List<Pair<String, String>>) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // Only the single-action branch sets this; the chooser keeps its own per-tap copy.
        var elementField: EstateDetailActionDataModel.FIELD? = null
        if (actions.size > 1) {
            val dialogView = LayoutInflater.from(v.context).inflate(R.layout.custom_alert_dialog, null)
            val fb = dialogView.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
            val tv = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            // The title format is given an empty argument, so its placeholder is filled with
            // nothing.
            tv.text = String.format(
                    v.context.getString(titleRes),
                    ""
            )
            // show() builds and displays the dialog in one step, and the button lambdas capture it
            // to dismiss it later.
            val alertDialog = AlertDialog.Builder(v.context).setView(dialogView).show()
            val titleRes = titleRes
            val contactActions = contactActions
            val adapter = adapter
            val counterPairs = counterPairs
            // With several entries, call dials first, SMS goes to first with second as its
            // body, and WhatsApp opens second as a URL, so callers must build the pairs this
            // way round.
            fun openWhatsappAction(titleRes: Int, contactActions: EstateDetailAdapter.EstateContactActions, pair: Pair<String?, String>, adapter: EstateDetailAdapter, alertDialog: AlertDialog, counterPairs: List<Pair<String, String>>, whatsAppView: View) {
                var elementField: EstateDetailActionDataModel.FIELD? = null
                when (titleRes) {
                    R.string.contactInfo_action_call -> {
                        elementField = EstateDetailActionDataModel.FIELD.phone
                        adapter.callPhone(pair.first ?: "", Manifest.permission.CALL_PHONE, "")
                    }
                    R.string.contactInfo_action_sms -> {
                        elementField = EstateDetailActionDataModel.FIELD.sms
                        // The chooser uses the smsto: scheme, while the single-action path uses
                        // sms:.
                        adapter.sendSms(pair.second, Uri.parse("smsto:" + (pair.first ?: "")))
                    }
                    R.string.contactInfo_action_whatsapp -> {
                        openUrlPreferWhatsApp(contactActions.rootView.context, pair.second)
                        elementField = EstateDetailActionDataModel.FIELD.whatsapp
                    }
                }
                // The dialog closes on every button tap, including titles such as WeChat that
                // match no case here; those tap counts nothing.
                alertDialog.dismiss()
                elementField?.let {
                    contactActions.dataModel.incrementCounter(it, counterPairs)

                }
            }

            // One button per pair is added to the same FlexboxLayout, in list order.
            actions.forEach {
                val viewElement = Button(contactActions.rootView.context)
                // The height of 120 and the paddings are raw pixels, while textSize 18 is in sp.
                viewElement.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, 120
                )
                viewElement.textSize = 18F
                viewElement.text = it.first
                viewElement.setPadding(30, 15, 30, 15)
                // The text takes the pressed color while state_pressed holds, and the normal color
                // otherwise.
                viewElement.setTextColor(createColorStateList(contactActions.rootView.context, R.color.color_acticePressGary, R.color.color_acticeNormalBlack, android.R.attr.state_pressed))
                // Each lambda captures its own pair as it.
                viewElement.setOnClickListener { whatsAppView ->
                    openWhatsappAction(titleRes, contactActions, it, adapter, alertDialog, counterPairs, whatsAppView)
                }
                fb.addView(viewElement)

            }
        } else if (actions.size == 1) {
            when (titleRes) {
                R.string.contactInfo_action_call -> {
                    elementField = EstateDetailActionDataModel.FIELD.phone
                    // The single pair's first value is dialed, with the CALL_PHONE permission
                    // named for the adapter.
                    adapter.callPhone(actions.first().first, Manifest.permission.CALL_PHONE, "")
                }
                R.string.contactInfo_action_sms -> {
                    elementField = EstateDetailActionDataModel.FIELD.sms
                    // Here the single pair is read the same way as in the chooser: first is the
                    // number and second is the body.
                    adapter.sendSms(actions.first().second, Uri.parse("sms:" + actions.first().first))
                }
                R.string.contactInfo_action_wechat -> {
                    elementField = EstateDetailActionDataModel.FIELD.wechat
                    // WeChat gets no app hand-off; the whole pair goes to a copy dialog on the
                    // host activity.
                    adapter.fragment.requireActivity().showCopyDialogDefaults(actions[0])
                }
                R.string.contactInfo_action_whatsapp -> {
                    elementField = EstateDetailActionDataModel.FIELD.whatsapp
                    // The number is the pair's first value behind the fixed prefix 852, and the
                    // message text is the second value.
                    openUrlPreferWhatsApp(v.context, "https://api.whatsapp.com/send?phone=852${actions.first().first}&text=${actions.first().second}")
                }
            }
            // The counter moves only when titleRes matched one of the cases above.
            elementField?.let {
                contactActions.dataModel.incrementCounter(it, counterPairs)

            }
        }
    }
}
