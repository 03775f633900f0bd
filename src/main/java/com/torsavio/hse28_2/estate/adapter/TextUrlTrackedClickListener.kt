/*
 * On a throttled tap, hands the URL to the adapter delegate's openUrl unless the URL is null or
 * empty or there is no delegate.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class TextUrlTrackedClickListener(
    private val url: String?,
    private val adapter: EstateDetailAdapter,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        if (!url.isNullOrEmpty())
            adapter.delegate?.openUrl(url)
    }
}
