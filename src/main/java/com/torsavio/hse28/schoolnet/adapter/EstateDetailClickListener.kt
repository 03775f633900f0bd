/*
 * On a throttled tap, opens a picture gallery in cover photo mode for the estate, showing the
 * slider pictures of the estate section.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import app.picturegallery.PictureGalleryFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import hk.com.squarefoot.app.R

class EstateDetailClickListener(
    private val detail: Detail,
    private val estateSection: SchoolnetDetailAdapter.EstateSection,
    private val adapter: SchoolnetDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A missing name becomes an empty title; a null cardSlider passes null pictures.
        val estateName = detail.detailName ?: ""
        val pictures = estateSection.cardSlider?.sliderPictures
        
        // Only the name, estate id and timestamp come from the detail; the remaining fields get
        // empty strings or false.
        val pictureGalleryFragment = PictureGalleryFragment.newInstance(
            titleOfEstate = estateName,
            picPublicURL = pictures,
            estateId = detail.detailEstateId,
            propertyType = "",
            blockId = "",
            floor = "",
            date = detail.timestamp,
            entranceName = "",
            hasPendingNearStation = false,
            isCoverPhotoMode = true
        )
        
        // Uses the child manager of the hosting fragment, whereas the floorplan and image slider
        // listeners use its parent manager.
        showFragment(
            resid = R.id.schoolnet_detail_fragment_container,
            fragment = pictureGalleryFragment,
            fm = adapter.fragment.childFragmentManager,
            tag = pictureGalleryFragment.fragmentTag
        )
    }
}
