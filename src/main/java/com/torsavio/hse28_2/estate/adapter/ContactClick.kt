/*
 * On a throttled tap, asks the adapter's delegate to open the news item's search URL.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import app.detail2.NewsItem

class ContactClick(
    private val adapter: EstateDetailAdapter,
    private val newsItem: NewsItem
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // Nothing happens when the delegate is null.
        adapter.delegate?.openUrl(newsItem.searchUrl)
    }
}
