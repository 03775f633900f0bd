/*
 * Opens an image slider in the estate detail container that shows the overall pictures of one
 * floor plan, with their URLs and captions passed as two lists.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import hk.com.squarefoot.app.R

class FloorplanImagesClick(
    private val plan: FloorPlan,
    private val adapter: EstateDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val picList = ArrayList<String>()
        val picCaption = ArrayList<String>()
        // A null picItems leaves both lists empty; URLs and captions are appended in step, with an
        // empty caption for a missing description, so index i of each list matches.
        plan.overAll.picItems?.forEach {
            picList.add(it.picDetail.main.url)
            picCaption.add(it.picDetail.main.desc ?: "")
        }

        showFragment(
            R.id.estate_detail_fragment_container,
            ImageSliderFragment.newInstance(ArrayList(picList), ArrayList(picCaption), 0, false, null, null),
            adapter.fragment.parentFragmentManager,
            "ImgeSliderVC"
        )
    }
}
