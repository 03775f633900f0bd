/*
 * Throttled click handler that passes the stored phone number to adapter.requestCall together with
 * the CALL_PHONE permission name and an empty string.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.Manifest
import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class CallPhoneClickListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val phone: String?
): ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        adapter.requestCall(phone!!, Manifest.permission.CALL_PHONE, "")
    }


}
