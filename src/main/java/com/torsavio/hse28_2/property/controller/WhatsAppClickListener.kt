package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost.ContactFooter
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import kotlin.Pair

/**
 * Records a WhatsApp contact: logs the event once per host, always counts the click, then opens
 * the link.
 */
class WhatsAppClickListener(
    private val host: DetailActionHost,
    private val footer: ContactFooter,
    private val render: DetailRender,
    private val pair: Pair<String, String>
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // Log the WhatsApp contact event only once, unless logging is disabled
        if (!host.isWhatsAppLogged() && !DetailActionHost.isLoggingDisabled(host)) {
            host.setWhatsAppLogged(true)
            v.context?.let { AppUtils.logAppEvent(it, "android_property_contact_whatsapp") }
        }

        // The counter increases on every click, even when the event was already logged.
        ContactFooter.actionDataModel(footer).incrementCounter(
            PropertyDetailActionDataModel.ACTION.whatsapp,
            render.detailAdid, render.detailTimeStamp
        )

        // The second element of pair is the URL to open.
        AppUtils.openUrlPreferWhatsApp(v.context, pair.second)
    }
}
