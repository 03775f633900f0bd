/*
 * Runs a contact action (call, SMS or WhatsApp, chosen by titleRes) for a detail row's contact
 * entries. With more than one entry it builds a dialog holding one button per entry, and each
 * button goes through handleContactAction. With exactly one entry the action runs at once, and an
 * empty list does nothing. Each action that runs increments the holder's counter for the matching
 * field with pairs, while a titleRes matching no action runs nothing and counts nothing.
 */
package com.torsavio.hse28.schoolnet.adapter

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
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel.FIELD
import hk.com.squarefoot.app.R

internal class ContactOptionClickListener(
    private val items: List<Pair<String, String>>,
    private val titleRes: Int,
    private val adapter: SchoolnetDetailAdapter,
    private val holder: ContactHolder,
    private val pairs: List<Pair<String, String>>
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        if (items.size > 1) {
            val view = LayoutInflater.from(v.context).inflate(R.layout.custom_alert_dialog, null)
            val tableRow = view.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
            val title = view.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            // Any format placeholder in the title resource is filled with an empty string.
            title.setText(String.format(v.context.getString(titleRes), ""))
            // The dialog is created here so that each button's handler can dismiss it.
            val dialog = AlertDialog.Builder(v.context).setView(view).show()

            // One button per contact entry; tapping it runs the action and closes the dialog
            for (i in items) {
                val btn = Button(holder.itemView.context)
                // Buttons take their content width and a fixed height of 120 pixels, since
                // LayoutParams sizes are in pixels.
                val lpp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 120)
                btn.layoutParams = lpp
                btn.textSize = 18f
                btn.text = i.first
                btn.setPadding(30, 15, 30, 15)
                btn.setTextColor(createColorStateListFromResources(holder.itemView.context, R.color.color_acticePressGary, R.color.color_acticeNormalBlack, android.R.attr.state_pressed))
                btn.setOnClickListener {
                    handleContactAction(titleRes, holder, i, adapter, dialog, pairs, it)
                }
                tableRow.addView(btn)

            }
        } else if (items.size == 1) {
            val key: FIELD? = when (titleRes) {
                R.string.contactInfo_action_call -> {
                    SchoolnetDetailAdapter.callNumber(adapter, items.first().first, Manifest.permission.CALL_PHONE, "")
                    FIELD.phone
                }
                R.string.contactInfo_action_whatsapp -> {
                    // Here the URL is built from the entry's first element as the number and its
                    // second as the message, whereas the dialog path opens the second element
                    // directly as the URL.
                    val url = "https://api.whatsapp.com/send?phone=852" + items.first().first + "&text=" + items.first().second
                    openUrlPreferWhatsApp(v.context, url)
                    FIELD.whatsapp
                }
                R.string.contactInfo_action_sms -> {
                    // On this path the first element of the pair is the number and the second is
                    // passed as the SMS body. The chooser path uses them the same way.
                    SchoolnetDetailAdapter.startSms(adapter, items.first().second, Uri.parse("sms:" + items.first().first))
                    FIELD.sms
                }
                else -> {
                    null
                }
            }
            // The counter is bumped only when a known action ran; key is null otherwise.
            key?.run {
                ContactHolder.counterOf(holder).incrementCounter(key, pairs)
            }
        }
    }

    companion object {
        /**
         * Runs the action for one entry chosen in the dialog, closes the dialog, then counts the
         * field; the SMS action here uses the smsto scheme where the single-entry path uses sms.
         */
        private fun handleContactAction(
            titleRes: Int,
            holder: ContactHolder,
            it: Pair<String, String>,
            adapter: SchoolnetDetailAdapter,
            dialog: AlertDialog,
            pairs: List<Pair<String, String>>,
            view: View
        ) {
            val key: FIELD? = when (titleRes) {
                R.string.contactInfo_action_call -> {
                    SchoolnetDetailAdapter.callNumber(adapter, it.first, Manifest.permission.CALL_PHONE, "")
                    FIELD.phone }

                R.string.contactInfo_action_sms -> {
                    SchoolnetDetailAdapter.startSms(adapter, it.second, Uri.parse("smsto:" + it.first))
                    FIELD.sms }

                R.string.contactInfo_action_whatsapp -> {
                    openUrlPreferWhatsApp(holder.itemView.context, it.second)
                    FIELD.whatsapp }

                else -> null
            }
            // The dialog is dismissed even when titleRes matches no action, so a tap always closes
            // the chooser.
            dialog.dismiss()
            key?.run {
                ContactHolder.counterOf(holder).incrementCounter(key, pairs)
            }
        }
    }
}
