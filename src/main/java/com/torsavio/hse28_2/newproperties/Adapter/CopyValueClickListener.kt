/*
 * Throttled click handler that reads the value field of its JSON entry. It passes that string to
 * the holder's appNavigationDataModel.checkAppUrl only when the string is non-empty.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.google.gson.JsonObject
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class CopyValueClickListener(private val json: JsonObject, private val holder: NewHomesDetailAdapter.EstateInfoViewHolder): ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        if (json.l("value").asString.length > 0) {
            holder.appNavigationDataModel.checkAppUrl(json.l("value").asString)
        }
    }
}
