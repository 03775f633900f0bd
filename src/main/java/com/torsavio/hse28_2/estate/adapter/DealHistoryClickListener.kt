/*
 * On click, asks the adapter's delegate to scroll to the row tagged DealHistory, finding its
 * position through the adapter's indexOfTag.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class DealHistoryClickListener(private val adapter: EstateDetailAdapter) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.delegate?.didScrollToPositionItem(adapter.indexOfTag(EstateDetailAdapter.TAG.DealHistory.ordinal))
    }
}
