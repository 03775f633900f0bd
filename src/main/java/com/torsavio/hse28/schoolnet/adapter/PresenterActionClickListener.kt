/*
 * Forwards a click on a news row to the adapter's presenter, asking it to load that news item's
 * searchUrl.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import app.detail2.NewsItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

// ---------- News (presenter row) click listener ──────────────────────────────
class PresenterActionClickListener(
    private val adapter: SchoolnetDetailAdapter,
    private val news: NewsItem,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) { adapter.presenter().loadUrl(news.searchUrl) }
}
