/*
 * On a throttled tap, posts a floor plan detail controller built from the adapter's estate id and
 * the filtered data to the global bus. It then shows the floor plan detail fragment in the estate
 * detail container.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.estate.controller.FloorplanDetailController
import com.torsavio.hse28_2.estate.controller.FloorplanDetailFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail.FilteredData
import hk.com.squarefoot.app.R
import me.kosert.flowbus.GlobalBus

class FloorplanDetailClick(
    private val adapter: EstateDetailAdapter,
    private val data: FilteredData
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val controller = FloorplanDetailController(adapter.estateId, data)
        // FloorplanDetailFragment is built with no arguments, so the posted controller is the only
        // data this handler hands over.
        GlobalBus.post(controller)
        showFragment(
            R.id.estate_detail_fragment_container,
            FloorplanDetailFragment(),
            adapter.fragment.parentFragmentManager,
            "FloorplanDetailVC"
        )
    }
}
