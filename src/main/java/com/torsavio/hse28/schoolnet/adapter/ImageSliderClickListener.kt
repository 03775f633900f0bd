/*
 * On a throttled tap on a carousel card, opens a full image slider over the estate section's
 * floorplan images, starting from that card. The card's position comes from customPosition, which
 * LoadFloorplanCoroutine assigns while filling imagesList and captionList.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.util.Log
import android.view.View
import app.card.Card
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R

class ImageSliderClickListener(
    private val adapter: SchoolnetDetailAdapter,
    private val card: Card,
    private val estateSection: SchoolnetDetailAdapter.EstateSection
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val item = card.appendObject
        
        Log.i(adapter.getLogTag(), "setCardSlider:id click:" + item?.id)
        Log.i(adapter.getLogTag(), "setCardSlider:postion click:" + item?.customPosition)
        
        // customPosition stays null until the load has run for this card, or when the card has no
        // appendObject; then the tap only logs.
        item?.customPosition?.let { position ->
            val floorplan = v.resources.getString(R.string.estate_detail_floorplan)
            // The lists are copied so a later load, which clears the section's lists, leaves the
            // open slider's lists unchanged.
            val imagesList = ArrayList(estateSection.imagesList)
            val captionList = ArrayList(estateSection.captionList)
            val lifecycleOwner = adapter.fragment.viewLifecycleOwner
            val carouselView = adapter.carouselView
            val sliderPictures = estateSection.cardSlider?.sliderPictures
            
            // position indexes the copied lists, e.g. customPosition 2 points at the third URL and
            // caption.
            val imageSliderFragment = ImageSliderFragment.newInstance(
                imgUrl = imagesList,
                imgCaptionUrl = captionList,
                imgTag = position,
                tab = floorplan,
                usingCarousel = true,
                lifecycleOwner = lifecycleOwner,
                carouselView = carouselView,
                sliderPictures = sliderPictures
            )
            imageSliderFragment.setDelegate(estateSection)
            imageSliderFragment.setUseCarousel(true)
            
            showFragment(
                resid = R.id.schoolnet_detail_fragment_container,
                fragment = imageSliderFragment,
                fm = adapter.fragment.parentFragmentManager,
                tag = "ImgeSliderVC"
            )
        }
    }
}
