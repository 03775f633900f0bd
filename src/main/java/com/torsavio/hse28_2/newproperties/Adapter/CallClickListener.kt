/*
 * On a throttled click, passes the stored phone number and the CALL_PHONE permission name to the
 * adapter's requestCall; the number must be non-null by then.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.Manifest
import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class CallClickListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val phoneNumber: String?
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        adapter.requestCall(phoneNumber!!, Manifest.permission.CALL_PHONE, "")
    }
}
