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

    /**
     * Throttling drops rapid repeat taps before this runs.
     */
    override fun onThrottledClick(v: View) {
        // Log android_property_contact_whatsapp only on the first tap
        if (!host.isWhatsAppLogged() && !DetailActionHost.isLoggingDisabled(host)) {
            // The flag is set before logging, so the event is logged at most once per host even if
            // logging fails; it is not logged while the host is navigating (a preview).
            host.setWhatsAppLogged(true)
            v.context?.let { AppUtils.logAppEvent(it, "android_property_contact_whatsapp") }
        }

        // The counter is incremented on every tap, unlike the one-time event log.
        ContactFooter.actionDataModel(footer).incrementCounter(
            PropertyDetailActionDataModel.ACTION.whatsapp,
            render.detailAdid, render.detailTimeStamp
        )

        // pair.second is the link that is opened.
        AppUtils.openUrlPreferWhatsApp(v.context, pair.second)
    }
}
