/*
 * Handles a tap on a detail-page contact button whose pairs each describe one contact. For call
 * and SMS the first element is the phone number, SMS sends the second element as the message text,
 * WhatsApp opens the second element as a URL, and WeChat passes the whole pair to a copy dialog.
 * With one pair the action runs at once; with several, a dialog lists one button per pair, and
 * handleContactAction runs the chosen action and then closes the dialog. App events are logged
 * only while the host's matching tracked flag is false and the host is not blocked, and that flag
 * is then set.
 */
package com.torsavio.hse28_2.property.controller

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import hk.com.squarefoot.app.R

// Opens the contact action (call, SMS, WeChat, WhatsApp) for one contact, or lets the user pick one of several
internal class ContactButtonClickListener(
    private val pairs: List<Pair<String, String>>,
    private val textRes: Int,
    private val withTracking: Boolean,
    private val group: DetailActionHost.ContactViewHolder,
    private val tagA: String,
    private val tagB: String,
    private val host: DetailActionHost
) : ThrottledClickListener() {
    /**
     * Every chooser button calls this: textRes picks the action, pair is the tapped contact, and
     * selfView supplies the context used to log the event.
     */
    companion object {
        // Runs the contact action chosen in the chooser dialog, then closes the dialog
        fun handleContactAction(
            textRes: Int,
            withTracking: Boolean,
            group: DetailActionHost.ContactViewHolder,
            tagA: String,
            tagB: String,
            host: DetailActionHost,
            selfView: View,
            pairs: List<Pair<String, String>>,
            pair: Pair<String, String>,
            ad: AlertDialog,
            view: View
        ) {
            // A textRes that matches none of the four actions does nothing here except dismiss the
            // dialog at the end.
            when (textRes) {
                R.string.contactInfo_action_call -> {
                    // When tracking is on, the counter goes up on every tap, no matter what the
                    // one-shot event flag checked next says.
                    if (withTracking) {
                        DetailActionHost.ContactViewHolder.actionModelOf(group).incrementCounter(
                            PropertyDetailActionDataModel.ACTION.phone,
                            tagA,
                            tagB
                        )
                    }

                    // The flag is set before logging, so later taps on call buttons of this host
                    // skip the event even if the context was null and nothing was logged.
                    if (!DetailActionHost.isCallTracked(host) && !DetailActionHost.isBlocked(host)) {
                        DetailActionHost.setCallTracked(host, true)
                        val ctx = selfView.context
                        if (ctx != null) {
                            AppUtils.logAppEvent(ctx, "android_property_contact_phone")
                        }
                    }

                    // The tapped number goes into the controller's permission request together
                    // with CALL_PHONE; for example, the pair ("91234567", ...) passes "91234567".
                    group.controller.requestPermission(
                        pair.first ?: "",
                        Manifest.permission.CALL_PHONE,
                        ""
                    )
                }

                R.string.contactInfo_action_sms -> {
                    if (!DetailActionHost.isSmsTracked(host) && !DetailActionHost.isBlocked(host)) {
                        DetailActionHost.setSmsTracked(host, true)
                        val ctx = selfView.context
                        if (ctx != null) {
                            AppUtils.logAppEvent(ctx, "android_property_contact_sms")
                        }
                    }
                    if (withTracking) {
                        DetailActionHost.ContactViewHolder.actionModelOf(group).incrementCounter(
                            PropertyDetailActionDataModel.ACTION.sms,
                            tagA,
                            tagB
                        )
                    }
                    // The SMS URI is built from the number, so "91234567" gives sms:91234567,
                    // while the pair's second element is passed as the message text.
                    group.controller.sendSms(pair.second, Uri.parse("sms:" + pair.first))
                }

                R.string.contactInfo_action_wechat -> {
                    // WeChat always uses the first contact
                    val firstPair = pairs[0]
                    // WeChat and WhatsApp keep their flags as plain properties on the host, while
                    // call and SMS go through the static DetailActionHost helpers.
                    if (!host.isWechatTracked && !DetailActionHost.isBlocked(host)) {
                        host.isWechatTracked = true
                        val ctx = selfView.context
                        if (ctx != null) {
                            AppUtils.logAppEvent(ctx, "android_property_contact_wechat")
                        }
                    }
                    if (withTracking) {
                        DetailActionHost.ContactViewHolder.actionModelOf(group).incrementCounter(
                            PropertyDetailActionDataModel.ACTION.wechat,
                            tagA,
                            tagB
                        )
                    }
                    // requireActivity throws if the fragment is not attached to an activity, so
                    // this branch depends on the detail fragment still being attached.
                    val main: FragmentActivity = host.fragment.requireActivity()
                    AppUtils.showCopyDialogDefaults(main, firstPair)
                }

                R.string.contactInfo_action_whatsapp -> {
                    if (withTracking) {
                        DetailActionHost.ContactViewHolder.actionModelOf(group).incrementCounter(
                            PropertyDetailActionDataModel.ACTION.whatsapp,
                            tagA,
                            tagB
                        )
                    }
                    // Nothing is opened or logged while the fragment is detached, but the counter
                    // above has already been incremented by then.
                    if (host.fragment.isAdded) {
                        if (!host.isWhatsappTracked && !DetailActionHost.isBlocked(host)) {
                            host.isWhatsappTracked = true
                            val ctx = selfView.context
                            if (ctx != null) {
                                AppUtils.logAppEvent(ctx, "android_property_contact_whatsapp")
                            }
                        }
                        val ctx = selfView.context
                        // As with WeChat, the URL is taken from the first pair in the list.
                        AppUtils.openUrlPreferWhatsApp(ctx, pairs.first().second)
                    }
                }
            }
            // This dismissal runs after every branch, so the chooser closes after any selection.
            ad.dismiss()
        }
    }

    override fun onThrottledClick(v: View) {
        // An empty list matches neither branch, so the tap does nothing.
        if (pairs.size > 1) {
            // Several contacts: let the user pick one in a dialog
            val dialogView = LayoutInflater.from(v.context).inflate(
                R.layout.custom_alert_dialog,
                null
            )
            val fb = dialogView.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
            val titleTv = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            // The action's string resource is formatted with an empty argument, so a %s
            // placeholder in it is replaced by nothing.
            val titleStr = String.format(v.context.getString(textRes), "")
            titleTv.text = titleStr
            // This bottom padding of 40 is in raw pixels, not dp.
            dialogView.setPadding(0, 0, 0, 40)
            // The dialog is already showing before the loop runs, and the buttons are appended to
            // its live flexbox layout.
            val alertDialog = AlertDialog.Builder(v.context)
                .setView(dialogView)
                .show()
            // Build buttons
            for (pair in pairs) {
                val btn = Button(group.hostView.context)
                // Each button is as wide as its text and 25 dp tall, converted to pixels; its own
                // padding of 10 and 5 below is in raw pixels.
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    AppUtils.dpToPixels(btn.context, 25)
                )
                btn.layoutParams = lp
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                // The label is the pair's first element, which is the phone number for call and
                // SMS.
                btn.text = pair.first
                btn.setPadding(10, 5, 10, 5)
                // The text color switches between the pressed and normal colors through a state
                // list keyed on state_pressed.
                btn.setTextColor(
                    AppUtils.createColorStateListFromResources(
                        group.hostView.context,
                        R.color.color_acticePressGary,
                        R.color.color_acticeNormalBlack,
                        android.R.attr.state_pressed
                    )
                )
                btn.setBackgroundResource(R.drawable.tag_label_shape)
                // The original contact button v is passed as selfView, and each lambda captures
                // its own pair, so the action receives the entry that was tapped.
                btn.setOnClickListener { selfView ->
                    handleContactAction(
                        textRes,
                        withTracking,
                        group,
                        tagA,
                        tagB,
                        host,
                        v,
                        pairs,
                        pair,
                        alertDialog,
                        selfView
                    )
                }
                fb.addView(btn)
            }
        } else if (pairs.size == 1) {
            // With a single contact the action runs directly, without a dialog; in this path the
            // call and SMS cases only bump the counter and do not log app events or set tracked
            // flags.
            when (textRes) {
                R.string.contactInfo_action_call -> {
                    if (withTracking) {
                        DetailActionHost.ContactViewHolder.actionModelOf(group).incrementCounter(
                            PropertyDetailActionDataModel.ACTION.phone,
                            tagA,
                            tagB
                        )
                    }
                    // The number is the first element of the only pair, and it goes to the same
                    // permission request the chooser path uses.
                    val phone = pairs.first().first
                    group.controller.requestPermission(phone, Manifest.permission.CALL_PHONE, "")
                }
                R.string.contactInfo_action_sms -> {
                    if (withTracking) {
                        DetailActionHost.ContactViewHolder.actionModelOf(group).incrementCounter(
                            PropertyDetailActionDataModel.ACTION.sms,
                            tagA,
                            tagB
                        )
                    }
                    val phone = pairs.first().first
                    val message = pairs.first().second
                    group.controller.sendSms(message, Uri.parse("sms:$phone"))
                }
                R.string.contactInfo_action_wechat -> {
                    val firstPair = pairs[0]
                    // This is the same one-shot WeChat logging as in the chooser, using the tapped
                    // button's own context.
                    if (!host.isWechatTracked && !DetailActionHost.isBlocked(host)) {
                        host.isWechatTracked = true
                        val ctx = v.context
                        if (ctx != null) {
                            AppUtils.logAppEvent(ctx, "android_property_contact_wechat")
                        }
                    }
                    if (withTracking) {
                        DetailActionHost.ContactViewHolder.actionModelOf(group).incrementCounter(
                            PropertyDetailActionDataModel.ACTION.wechat,
                            tagA,
                            tagB
                        )
                    }
                    val main: FragmentActivity = host.fragment.requireActivity()
                    AppUtils.showCopyDialogDefaults(main, firstPair)
                }
                R.string.contactInfo_action_whatsapp -> {
                    if (withTracking) {
                        DetailActionHost.ContactViewHolder.actionModelOf(group).incrementCounter(
                            PropertyDetailActionDataModel.ACTION.whatsapp,
                            tagA,
                            tagB
                        )
                    }
                    // If WhatsApp is installed, the intent is pinned to its package so the URL
                    // opens there; otherwise any app that handles ACTION_VIEW for that URL can
                    // receive it.
                    val installed = AppUtils.isPackageInstalled(v.context, "com.whatsapp")
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pairs.first().second))
                    if (installed) intent.setPackage("com.whatsapp")
                    v.context.startActivity(intent)
                }
            }
        }
    }

}
