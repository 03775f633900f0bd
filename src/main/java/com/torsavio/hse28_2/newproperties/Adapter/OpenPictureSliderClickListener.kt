/*
 * Opens the full-screen picture slider when the picture area is tapped, starting at the position
 * stored on the first card's picDetail. LoadPicturesCoroutine sets that position to the card's
 * index within holder.imageUrls. If the first card has no picDetail or no position, the tap does
 * nothing. The URL and caption lists are copied into new ArrayLists, so later clearing of the
 * holder's lists does not reach the slider.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapter.PictureListHolder
import app.discount.OtherDiscount
import hk.com.squarefoot.app.R

internal class OpenPictureSliderClickListener(
    private val mDiscount: OtherDiscount?,
    private val holder: PictureListHolder,
    private val adapter: NewHomesDetailAdapter,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        mDiscount?.cardsSlider?.cards
            ?.firstOrNull()
            ?.picDetail
            ?.position
            ?.let { number ->

                val slider: ImageSliderFragment = ImageSliderFragment.newInstance(
                    ArrayList(holder.imageUrls),
                    ArrayList(holder.captions),
                    position = number,
                    title = mDiscount.detailTitle,
                    showCaption = true,
                    viewLifecycleOwner = adapter.fragment.viewLifecycleOwner,
                    extraFields = adapter.extraFields
                )

                slider.setDelegate(holder)
                slider.setUseCarousel(true)

                // The slider is placed in the detail screen's container through the adapter
                // fragment's parent manager, under the same tag that OpenSliderItemClickListener
                // uses.
                showFragment(
                    R.id.new_properties_detail_fragment_container,
                    slider,
                    adapter.fragment.parentFragmentManager,
                    "ImgeSliderVC"
                )

            }

    }
}
