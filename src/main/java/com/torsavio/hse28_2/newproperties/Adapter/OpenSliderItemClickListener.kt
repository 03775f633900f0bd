/*
 * Opens the picture slider at a tapped carousel card's own picture; PictureCarouselListener builds
 * one of these for each bound card. The start index is the card's picDetail.position, which
 * LoadPicturesCoroutine sets to the card's slot in holder.imageUrls, so the index stays aligned
 * even when earlier cards had no picture. A card without picDetail or position ignores the tap.
 * The slider receives copies of the holder's URL and caption lists.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import app.card.Card
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapter.PictureListHolder
import hk.com.squarefoot.app.R

internal class OpenSliderItemClickListener(
    private val card: Card?,
    private val holder: PictureListHolder,
    private val title: String,
    private val adapter: NewHomesDetailAdapter,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        card?.picDetail?.position?.let { number ->
            val slider: ImageSliderFragment = ImageSliderFragment.newInstance(
                ArrayList(holder.imageUrls),
                ArrayList(holder.captions),
                position = number,
                title = title,
                showCaption = true,
                viewLifecycleOwner = adapter.fragment.viewLifecycleOwner,
                extraFields = adapter.extraFields
            )

            slider.setDelegate(holder)
            slider.setUseCarousel(true)

            showFragment(
                R.id.new_properties_detail_fragment_container,
                slider,
                adapter.fragment.parentFragmentManager,
                "ImgeSliderVC"
            )
        }

    }
}
