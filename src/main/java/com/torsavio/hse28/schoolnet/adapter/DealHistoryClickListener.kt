/*
 * Asks the adapter's delegate, if one is set, to scroll to the row tagged DealHistory, which is
 * found by that tag's ordinal.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

internal class DealHistoryClickListener(private val adapter: SchoolnetDetailAdapter) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.delegate?.didScrollToPositionItem(adapter.positionOf(SchoolnetDetailAdapter.TAG.DealHistory.ordinal))
    }
}
