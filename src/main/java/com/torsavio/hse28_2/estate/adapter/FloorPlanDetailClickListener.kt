/*
 * On click, opens a PictureGalleryFragment in the estate detail container. The gallery is titled
 * with the detail name, or an empty string if the name is missing, and is given the card slider's
 * floor-plan pictures and the detail timestamp.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View

import app.picturegallery.PictureGalleryFragment

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail

import hk.com.squarefoot.app.R

public class FloorPlanDetailClickListener(private val detail: Detail, private val section: EstateDetailAdapter.DetailViewHolder, private val adapter : EstateDetailAdapter) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // No block, floor or unit is given because this gallery covers the whole estate's floor
        // plans rather than one unit.
        var pictureGalleryFragment = PictureGalleryFragment.newInstance(
            detail.detailName?:"",
            section.cardSlider?.sliderPictures,
            detailTimeStamp = detail.timestamp)
        // The adapter receives the gallery's delegate callbacks and is assigned before
        // showFragment adds the fragment.
        pictureGalleryFragment.delegate = adapter
        // Uses the child fragment manager, where CardSliderClickListener uses the parent one; the
        // tag passed is the fragment's own, which is null until it has been added.
        showFragment(R.id.estate_detail_fragment_container, pictureGalleryFragment, adapter.fragment.childFragmentManager, pictureGalleryFragment.tag)
    }
}
