package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

/**
 * Invokes the adapter's callback on click
 */
class CarouselCallbackClickListener(
    private val adapter: EstateDetailAdapter
) : ThrottledClickListener() {

    /**
     * Throttled, so rapid repeat taps fire the callback once.
     */
    override fun onThrottledClick(v: View) {
        // The floor-plan button leads to the page's floor plan section.
        adapter.delegate?.didScrollToPositionItem(adapter.indexOfTag(EstateDetailAdapter.TAG.FloorPlan.ordinal))
    }
}
