/*
 * On a throttled tap, opens a URL in a viewing activity or starts a phone call, depending on the
 * contact's "type" value.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.gson.JsonObject
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class ContactClickListener(
    private val data: JsonObject,
    private val adapter: SchoolnetDetailAdapter,
    private val holder: SchoolnetDetailAdapter.ContactHolder
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // Only "url" and "phone" act; any other type makes the tap do nothing.
        val type = data.l("type").asString
        if (type == "url") {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(data.l("value").asString)
            adapter.fragment.startActivity(intent)
        } else if (type == "phone") {
            val phone = data.l("value").asString
            // If makeCallAction returns null, no call is made.
            holder.makeCallAction(phone)?.invoke()
        }
    }
}
