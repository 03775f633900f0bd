/*
 * Searches the tapped card's url through the adapter's search handler; a card with a null url is
 * ignored.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import app.card.Card
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

internal class SearchItemClickListener(private val card: Card, private val adapter: SchoolnetDetailAdapter) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        card.url?.run {
            adapter.searchHandler.search(this)
        }
    }
}
