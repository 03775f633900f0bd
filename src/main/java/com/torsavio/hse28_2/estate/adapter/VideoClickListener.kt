/*
 * Throttled handler for the play button that PictureScrollListener binds to MP4 items. Like the
 * MP4 branch of CarouselItemListener, it reads the video reference from youtubeId and passes the
 * adapter's currentWindow and playbackPosition. It also sets the holder as delegate and shows
 * VideoFragment in estate_detail_fragment_container. A null youtubeId makes the tap do nothing.
 */
package com.torsavio.hse28_2.estate.adapter

import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter.CarouselViewHolder
import com.torsavio.hse28_2.property.controller.PicInfo
import hk.com.squarefoot.app.R

internal class VideoClickListener(
    private val picInfo: PicInfo,
    private val adapter: EstateDetailAdapter,
    private val holder: CarouselViewHolder
) : com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener() {

    override fun onThrottledClick(v: android.view.View) {
        picInfo.youtubeId?.let {
            val videoVC = VideoFragment.factory.newInstance(
                it,
                adapter.currentWindow,
                adapter.playbackPosition
            )
            videoVC.setDelegate(holder)
            AppUtils.showFragment(
                R.id.estate_detail_fragment_container,
                videoVC,
                adapter.fragment.parentFragmentManager,
                "VideoVC"
            )
        }
    }
}
