package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import kotlin.Pair

/**
 * WhatsApp button click listener.
 * Logs the first tap, records the contact action and opens the contact link.
 */
internal class WhatsAppClickListener(
    private val host: DetailActionHost,
    private val contact: ContactActions,
    private val render: DetailRender,
    private val pair: Pair<String, String>
) : ThrottledClickListener() {

    /**
     * Throttling drops rapid repeat taps before this runs.
     */
    override fun onThrottledClick(v: View) {
        // Log android_property_contact_whatsapp only on the first tap
        if (!host.hasTrackedWhatsApp && !DetailActionHost.isNavigating(host)) {
            // The flag is set before logging, so the event is logged at most once per host even if
            // logging fails; it is not logged while the host is navigating.
            host.hasTrackedWhatsApp = true
            v.context?.let { AppUtils.logAppEvent(it, "android_property_contact_whatsapp") }
        }
        // The counter is incremented on every tap, unlike the one-time event log.
        ContactActions.contactModelOf(contact).incrementCounter(
            PropertyDetailActionDataModel.ACTION.whatsapp,
            render.detailAdid,
            render.detailTimeStamp
        )
        // pair.second is the link that is opened.
        AppUtils.openUrlPreferWhatsApp(v.context, pair.second)
    }
}
