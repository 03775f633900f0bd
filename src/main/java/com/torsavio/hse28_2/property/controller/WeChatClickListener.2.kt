package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import kotlin.Pair

/**
 * WeChat button click listener.
 * Logs the first tap, records the contact action and shows the contact dialog.
 */
internal class WeChatClickListener(
    private val host: DetailActionHost,
    private val contact: ContactActions,
    private val render: DetailRender,
    private val pair: Pair<String, String>
) : ThrottledClickListener() {

    /**
     * Throttling drops rapid repeat taps before this runs.
     */
    override fun onThrottledClick(v: View) {
        // Log android_property_contact_wechat only on the first tap
        if (!host.hasTrackedWeChat && !DetailActionHost.isNavigating(host)) {
            // The flag is set before logging, so the event is logged at most once per host; it is
            // not logged while the host is navigating.
            host.hasTrackedWeChat = true
            v.context?.let { AppUtils.logAppEvent(it, "android_property_contact_wechat") }
        }
        // The counter is incremented on every tap, unlike the one-time event log.
        ContactActions.contactModelOf(contact).incrementCounter(
            PropertyDetailActionDataModel.ACTION.wechat,
            render.detailAdid,
            render.detailTimeStamp
        )
        // requireActivity throws if the host fragment is detached, so this must only run while it
        // is attached.
        val activity = host.getHostFragment().requireActivity()
        AppUtils.showCopyDialogDefaults(activity, pair)
    }
}
