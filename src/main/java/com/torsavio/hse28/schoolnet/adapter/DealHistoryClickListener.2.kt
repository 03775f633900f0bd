/*
 * On a throttled tap, asks the adapter's delegate to scroll to the DealHistory section's position;
 * with no delegate set, nothing happens.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class DealHistoryClickListener(private val adapter: SchoolnetDetailAdapter) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.delegate?.didScrollToPositionItem(
            adapter.getTagPosition(SchoolnetDetailAdapter.TAG.DealHistory.ordinal)
        )
    }
}
