/*
 * On a throttled click, opens a PictureGalleryFragment for an estate in the new-properties detail
 * container. It shows the section holder's slider pictures under the estate name, with the map
 * hidden and detail mode on.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import app.model3.EstateDetail
import app.picturegallery.PictureGalleryFragment

class PropertyDetailClickListener(
        val estate: EstateDetail,
        val holder: NewHomesDetailAdapter.FloorPlanSectionHolder,
        val adapter: NewHomesDetailAdapter) : ThrottledClickListener()
{

    override fun onThrottledClick(v: View) {

        // A null estate name gives an empty title.
        val name = estate.name ?: ""
        val general = holder.cardSlider?.sliderPictures

        // Address, district, price and area are passed empty, so only the name, pictures and
        // timestamp come from the estate. sliderPictures is null when the holder has no card
        // slider.
        val frag = PictureGalleryFragment.newInstance(
                title = name,
                sliderPictures = general,
                address = "",
                district = "",
                price = "",
                timestamp = estate.timestamp,
                area = "",
                showMap = false,
                detailMode = true
        )

        showFragment(
                viewId = R.id.new_properties_detail_fragment_container,
                fragment = frag,
                hostFragmentManager = adapter.hostFragment.parentFragmentManager,
                tag = frag.logTag
        )
    }
}
