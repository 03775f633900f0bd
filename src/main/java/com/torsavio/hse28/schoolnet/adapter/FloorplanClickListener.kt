/*
 * On a throttled tap, hands the estate detail and the chosen floorplan data to a floorplan detail
 * screen through the global bus, then shows that screen.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.estate.controller.FloorplanDetailController
import com.torsavio.hse28_2.estate.controller.FloorplanDetailFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail.FilteredData
import hk.com.squarefoot.app.R
import me.kosert.flowbus.GlobalBus

class FloorplanClickListener(
    private val adapter: SchoolnetDetailAdapter,
    private val data: FilteredData
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The fragment is built without arguments, so this bus post, made before the fragment is
        // shown, is its only input from here.
        GlobalBus.post(FloorplanDetailController(adapter.estateDetail, data))
        // The new fragment is not attached yet, so the manager of the fragment hosting the list is used.
        val fragment = FloorplanDetailFragment()
        showFragment(
            resid = R.id.schoolnet_detail_fragment_container,
            fragment = fragment,
            fm = adapter.fragment.parentFragmentManager,
            tag = "FloorplanDetailVC"
        )
    }
}
