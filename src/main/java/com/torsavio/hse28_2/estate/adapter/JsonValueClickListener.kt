/*
 * On click, reads the JSON "value" string and hands it to the adapter's navigation model only when
 * it is non-empty; an empty value does nothing.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View

import com.google.gson.JsonObject
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

public class JsonValueClickListener(private val json: JsonObject, private val adapter: EstateDetailAdapter) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        if(json.get("value").asString.isNotEmpty()){
            adapter.appNavigationDataModel.checkAppUrl(json.get("value").asString)
        }
    }
}
