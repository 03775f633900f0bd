package com.torsavio.hse28_2.estate.adapter

/**
 * Throttled click that hands a fixed search URL to the adapter's navigation model.
 */
internal class SearchClickListener(
    private val adapter: EstateDetailAdapter,
    private val searchUrl: String
) : com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener() {

    override fun onThrottledClick(v: android.view.View) {
        adapter.navigationModel.checkAppUrl(searchUrl)
    }
}
