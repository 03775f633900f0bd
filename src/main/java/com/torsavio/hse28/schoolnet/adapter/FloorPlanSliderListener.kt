/*
 * Opens an image slider of a floor plan's overall pictures on click. Each picture's main URL and
 * description go into parallel lists, which are passed to ImageSliderFragment. The slider is shown
 * in the schoolnet detail container through the adapter fragment's parent fragment manager.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import hk.com.squarefoot.app.R

// ---------- Click listener for floor plan slider ──────────────────────────────

class FloorPlanSliderListener(
    private val plan: FloorPlan,
    private val adapter: SchoolnetDetailAdapter,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val urls = ArrayList<String>()
        val descs = ArrayList<String>()
        // A null picItems leaves both lists empty. A null description becomes an empty string,
        // keeping urls and descs the same length with matching indexes.
        plan.overAll.picItems?.forEach {
            urls.add(it.picDetail.main.url)
            descs.add(it.picDetail.main.desc ?: "")
        }
        // The slider starts at index 0, the first overall picture.
        AppUtils.showFragment(
            R.id.schoolnet_detail_fragment_container,
            ImageSliderFragment.newInstance(ArrayList(urls), ArrayList(descs), 0, false, null, null),
            adapter.fragment.parentFragmentManager,
            "ImgeSliderVC",
        )
    }
}
