/*
 * Opens a carousel item's YouTube video in the detail fragment container when its play button is
 * tapped, built the same way as the YouTube branch of the carousel tap handler. The picInfo is
 * fixed when the listener is created, so each listener plays one video.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapter.CarouselViewHolder
import com.torsavio.hse28_2.property.controller.PicInfo
import hk.com.squarefoot.app.R

internal class YouTubeClickListener(
    private val picInfo: PicInfo,
    private val holder: CarouselViewHolder,
    private val adapter: NewHomesDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // Nothing opens if the item has no youtubeId.
        picInfo.youtubeId?.let {
            // autoPlay is off, and the start second is read from the view holder at tap time, not
            // when the listener is created.
            val vc = YouTubeViewFragment.factory.newInstance(
                youtubeId = it,
                autoPlay = false,
                startYouTube = true,
                startSecond = NewHomesDetailAdapter.CarouselViewHolder.getStartSecond(holder)
            )
            vc.setDelegate(holder)
            // This uses the same "YouTubeVC" tag and host fragment manager as the carousel tap
            // path.
            AppUtils.showFragment(
                fragment_container_id = R.id.new_properties_detail_fragment_container,
                fragment = vc,
                it2 = adapter.getHostFragment().parentFragmentManager,
                tag = "YouTubeVC"
            )
        }
    }
}
