/*
 * Handles a tap on one floor-plan card in the detail carousel by opening an ImageSliderFragment
 * over the estate detail container, starting at that card's picture. The image and caption lists
 * come from the DetailViewHolder. FloorPlanLoader fills those lists and stores each card's index
 * in them as customPosition, so the slide that opens matches the tapped card.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.view.View

import app.card.Card

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.showFragment

import hk.com.squarefoot.app.R

class CardSliderClickListener(

    private val adapter: EstateDetailAdapter,

    private val card: Card,

    private val section: EstateDetailAdapter.DetailViewHolder
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        Log.i(adapter.logTag, "setCardSlider:id click:${card.appendObject?.id}")
        Log.i(adapter.logTag, "setCardSlider:postion click:${card.appendObject?.customPosition}")
        // Nothing opens when the card has no appendObject or no customPosition; for example,
        // customPosition 2 opens on the third image of the copied lists.
        card.appendObject?.customPosition?.let { customPosition ->
            showFragment(
                R.id.estate_detail_fragment_container,
                ImageSliderFragment.newInstance(
                    imagesList = ArrayList(section.imageUrls),
                    captionList = ArrayList(section.captions),
                    seleted = customPosition,
                    title = v.resources.getString(R.string.estate_detail_floorplan),
                    hidePosition = true,
                    myLifeCycleOwner = adapter.fragment.viewLifecycleOwner,
                    myImage = adapter.carouselView,
                    sliderPictures = section.cardSlider?.sliderPictures
                ).also { fragment ->
                    fragment.delegate = section
                    // The view holder becomes the fragment's delegate, and both settings are
                    // applied before showFragment adds the fragment under the "ImgeSliderVC" tag.
                    fragment.useCarousel = true
                },
                adapter.fragment.parentFragmentManager,
                "ImgeSliderVC"
            )
        }
    }
}
