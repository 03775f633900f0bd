/*
 * Reads the string in the JSON "value" field on each click and hands it to the navigation model's
 * app URL check.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.google.gson.JsonObject
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost

/**
 * Opens the link held in the JSON "value" field.
 */
internal class LinkValueClickListener(
    private val link: JsonObject,
    private val host: DetailActionHost
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // An empty value is skipped, and the field is read afresh on every click, so changes made
        // to the object between clicks take effect.
        if (link.get("value").asString.isNotEmpty()) {
            DetailActionHost.navigationModelOf(host).checkAppUrl(link.get("value").asString)
        }
    }
}
