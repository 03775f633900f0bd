/*
 * Handles a throttled tap on one contact type (call, SMS or WhatsApp, picked by titleRes) for a
 * list of option pairs. With more than one option it builds a dialog holding one button per
 * option. Each button routes through dispatchCallAction, which performs the action, closes the
 * dialog and reports the matching counter action to the adapter's delegate with counterItems. With
 * exactly one option the same action runs directly with no dialog; with none the tap does nothing.
 * Calls go through the adapter's requestCall with the CALL_PHONE permission, SMS through the view
 * controller's sendSms, and WhatsApp through a send URL.
 */
package com.torsavio.hse28_2.newproperties.Adapter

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
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModel
import hk.com.squarefoot.app.R

// Contact options listener (call, SMS, WhatsApp)
internal class CallOptionsListener(
    private val options: List<Pair<String, String>>,
    private val titleRes: Int,
    private val adapter: NewPropertiesDetailAdapter,
    private val holder: NewPropertiesDetailAdapter.AgentContactHolder,
    private val counterItems: List<Pair<String, String>>
) : ThrottledClickListener() {
    companion object {
        // Dispatch call action based on type
        fun dispatchCallAction(titleRes: Int, option: Pair<String, String>, v: View,
                               adapter: NewPropertiesDetailAdapter, dialog: AlertDialog,
                               counterItems: List<Pair<String, String>>, buttonView: View) {
            // Stays null when titleRes is none of the three strings; in that case the dialog still
            // closes but no counter is incremented.
            var action: NewPropertiesDetailActionDataModel.ACTION? = null
            when (titleRes) {
                R.string.contactInfo_action_call -> {
                    action = NewPropertiesDetailActionDataModel.ACTION.get_real_phone
                    adapter.requestCall(option.first ?: "", Manifest.permission.CALL_PHONE, "")
                }
                R.string.contactInfo_action_sms -> {
                    action = NewPropertiesDetailActionDataModel.ACTION.get_real_sms
                    // SMS path: option.second goes as the message argument and option.first as the
                    // smsto recipient, as in the single-option branch.
                    adapter.viewController.sendSms(option.second, Uri.parse("smsto:${option.first}"))
                }
                R.string.contactInfo_action_whatsapp -> {
                    action = NewPropertiesDetailActionDataModel.ACTION.get_real_whatsapp
                    // The number gets a fixed 852 prefix; for example, option ("12345678", "Hi")
                    // gives phone=85212345678&text=Hi.
                    val url = "https://api.whatsapp.com/send?phone=852${option.first}&text=${option.second}"
                    AppUtils.openUrlPreferWhatsApp(v.context, url)
                }
            }
            // Dismissal happens whatever titleRes was, and before the counter update.
            dialog.dismiss()
            if (action != null)
                adapter.delegate?.IncrementCounter(action, counterItems)
        }
    }
    // ThrottledClickListener
    override fun onThrottledClick(v: View) {
        // Only the single-option branch assigns this; in the popup case counting happens in
        // dispatchCallAction when a button is pressed.
        var action: NewPropertiesDetailActionDataModel.ACTION? = null
        when {
            // Multiple options - show popup
            options.size > 1 -> {
                val inflater: LayoutInflater = LayoutInflater.from(v.context)
                val view1 =
                    inflater.inflate(R.layout.custom_alert_dialog, null)
                val flexboxLayout =
                    view1.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
                val titleTextView = view1.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
                // Set dialog title based on type
                titleTextView.text = String.format(v.context.getString(titleRes), "")

                val builder = AlertDialog.Builder(v.context)
                // show() both creates and displays the dialog, and every button's handler captures
                // this reference so a press can dismiss it.
                val dialog: AlertDialog = builder.setView(view1).show()
                // Dynamically add options as buttons
                for (option in options) {
                    val button = Button(holder.rootView.context)
                    // The height of 120 and the padding below are raw pixel values, not dp.
                    val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 120)
                    button.layoutParams = lp
                    button.textSize = 18f
                    // The button shows the pair's first value, which is also the number the action
                    // uses.
                    button.text = option.first
                    button.setPadding(30, 15, 30, 15)
                    // The text takes the pressed colour while touched and the normal colour
                    // otherwise.
                    button.setTextColor(
                        AppUtils.createColorStateListFromResources(
                            holder.rootView.context,
                            R.color.color_acticePressGary,
                            R.color.color_acticeNormalBlack,
                            android.R.attr.state_pressed
                        )
                    )
                    // Button click handler
                    button.setOnClickListener { buttonView ->
                        // Delegate to shared function
                        dispatchCallAction(titleRes, option, v, adapter, dialog, counterItems, buttonView)
                    } // setOnClickListener
                    flexboxLayout.addView(button)
                } //for
            }
            // Single option - direct action
            options.size == 1 -> {
                // The single option acts at once, with the same counter rule as
                // dispatchCallAction: no increment when titleRes matches none of the three.
                when (titleRes) {
                    R.string.contactInfo_action_call -> {
                        action = NewPropertiesDetailActionDataModel.ACTION.get_real_phone
                        adapter.requestCall(options.first().first, Manifest.permission.CALL_PHONE, "")
                    }
                    R.string.contactInfo_action_sms -> {
                        action = NewPropertiesDetailActionDataModel.ACTION.get_real_sms
                        // Here second is the message and first the sms recipient, the same as
                        // dispatchCallAction's order.
                        adapter.viewController.sendSms(options.first().second, Uri.parse("sms:${options.first().first}"))
                    }
                    R.string.contactInfo_action_whatsapp -> {
                        action = NewPropertiesDetailActionDataModel.ACTION.get_real_whatsapp
                        val url = "https://api.whatsapp.com/send?phone=852${options.first().first}&text=${options.first().second}"
                        AppUtils.openUrlPreferWhatsApp(v.context, url)

                    }
                }
                if (action != null)
                    adapter.delegate?.IncrementCounter(action, counterItems)
            }
        }
    } // ThrottledClickListener
}
