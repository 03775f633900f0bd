/*
 * Throttled click handler that parses the JSON entry's value string into a URI. It then starts an
 * ACTION_VIEW intent from the view controller, so Android chooses the app that handles that URI.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.gson.JsonObject
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class OpenUrlClickListener(private val json: JsonObject, private val adapter: NewPropertiesDetailAdapter): ThrottledClickListener() {


    override fun onThrottledClick(v: View) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(json.get("value").asString)
        }
        adapter.viewController.startActivity(intent)
    }


}
