/*
 * Opens an image slider of a floor plan's car-park pictures on click. onThrottledClick copies each
 * car-park picture's main URL and description into two parallel lists. It then hands them to
 * ImageSliderFragment, shown in the schoolnet detail container through the adapter fragment's
 * parent fragment manager.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import hk.com.squarefoot.app.R

// ---------- Car park click listeners (reuse same pattern as floor plan) ───────

class CarParkSliderListener(
    private val plan: FloorPlan,
    private val adapter: SchoolnetDetailAdapter,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val urls = ArrayList<String>()
        val descs = ArrayList<String>()
        // A null picItems leaves both lists empty. A null description becomes an empty string, so
        // urls and descs keep the same length and matching indexes.
        plan.carPark.picItems?.forEach {
            urls.add(it.picDetail.main.url)
            descs.add(it.picDetail.main.desc ?: "")
        }
        // The slider opens at index 0, the first car-park picture.
        AppUtils.showFragment(
            R.id.schoolnet_detail_fragment_container,
            ImageSliderFragment.newInstance(ArrayList(urls), ArrayList(descs), 0, false, null, null),
            adapter.fragment.parentFragmentManager,
            "ImgeSliderVC",
        )
    }
}
