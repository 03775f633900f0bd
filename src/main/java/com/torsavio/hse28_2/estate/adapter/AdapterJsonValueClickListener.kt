/*
 * When the view is clicked, reads the string under the JSON object's "value" key and passes it to
 * checkAppUrl on the adapter's navigation model.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View

import com.google.gson.JsonObject
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

public class AdapterJsonValueClickListener(private val adapter : EstateDetailAdapter, private val json: JsonObject) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.appNavigationDataModel.checkAppUrl(json.get("value").asString)
    }
}
