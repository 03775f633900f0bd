/*
 * Handles taps on a carousel floor-plan slide by asking the adapter for the floor plan section's
 * row index and passing it to the delegate. If no delegate is set, the tap does nothing.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class CarouselFloorPlanClickListener(
    private val adapter: EstateDetailAdapter,
    private val position: Int,
    private val holder: EstateDetailAdapter.CarouselHolder
) :
    ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        Log.i(adapter.logTag, "CarouselOnScrollListener onScrolled position:$position currentPos:${holder.currentPosition}")
        // The floor-plan slide leads to the page's floor plan section.
        adapter.delegate?.didScrollToPositionItem(adapter.indexOfTag(EstateDetailAdapter.TAG.FloorPlan.ordinal))
    }
}
