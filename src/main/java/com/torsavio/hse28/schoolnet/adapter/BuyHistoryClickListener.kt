/*
 * Handles a tap on a buy search-history entry: a non-empty text first sets the one-time skip flag
 * for the buy residential search history, then goes to the adapter's search handler.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import prefs.AppPreferences

internal class BuyHistoryClickListener(
    private val text: String?,
    private val adapter: SchoolnetDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        text?.run { if (isNotEmpty()) {
                AppPreferences.setBoolean("property_previous_search_history_skip_once" + Property_Key.BuyRent.BUY.tag + Property_Key.MobilePageChannel.RESIDENTIAL.tag, true)
                adapter.searchHandler.search(this)
            }
        }
    }
}
