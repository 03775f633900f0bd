/*
 * On a throttled click of a floor-plan card, opens an ImageSliderFragment at that card's image. It
 * relies on FloorPlanLoader having filled the holder's image and caption lists and set each card's
 * customPosition to its index in them. The slider gets copies of those lists, the adapter's
 * carousel and the slider's general pictures, and reports back to the holder as its delegate.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import app.card.Card
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R

class ImageSliderClickListener(
        val adapter: NewHomesDetailAdapter,
        val card: Card,
        val holder: NewHomesDetailAdapter.FloorPlanSectionHolder) : ThrottledClickListener(){
    override fun onThrottledClick(v: View) {
        Log.i(adapter.logTag(), "setCardSlider:id click:" + card.appendObject?.id)
        Log.i(adapter.logTag(), "setCardSlider:postion click:" + card.appendObject?.customPosition.toString())

        // A card with no appendObject or customPosition opens nothing, so that click is only
        // logged.
        card.appendObject?.customPosition?.toInt()?.let { pos ->
            val imgs = ArrayList(holder.imagesList)
            val noti_title = ArrayList(holder.captionList)
            val viewer_name = v.resources.getString(R.string.estate_detail_floorplan)
            val lifecycleOwner = adapter.hostFragment.viewLifecycleOwner
            val carousel = adapter.getCarouselView()
            val generallist = holder.cardSlider?.sliderPictures

            val vc = ImageSliderFragment.newInstance(
                    images = imgs,
                    notificationpictureTitle = noti_title,
                    currentPictureName = pos,
                    viewer_name = viewer_name,
                    detailMode = true,
                    lifecycleOwner = lifecycleOwner,
                    carousel = carousel,
                    generalPictureSliders = generallist
            )
            // The delegate and carousel flag are set on the new instance before it is shown, so
            // the slider has them from its first display.
            vc.setDelegate(holder)
            vc.useCarousel = true

            // A fixed tag is used here instead of the fragment's logTag.
            showFragment(
                    viewId = R.id.new_properties_detail_fragment_container,
                    fragment = vc,
                    hostFragmentManager = adapter.hostFragment.parentFragmentManager,
                    tag = "ImgeSliderVC"
            )
        }

    }
}
