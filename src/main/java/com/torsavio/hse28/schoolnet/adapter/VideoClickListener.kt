/*
 * Opens VideoFragment for a carousel item when its play button is clicked. It passes the adapter's
 * videoTitle and videoCaption and makes the carousel host the player's delegate. The player is
 * shown under the tag VideoVC through the parent fragment manager.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PicInfo
import hk.com.squarefoot.app.R

class VideoClickListener(
    private val pic: PicInfo,
    private val adapter: SchoolnetDetailAdapter,
    private val host: SchoolnetDetailAdapter.CarouselHost,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The video address is read from youtubeId. When it is null, the click does nothing.
        pic.youtubeId?.let { url ->
            val videoVC = VideoFragment.factory.newInstance(url, adapter.videoTitle, adapter.videoCaption)
            videoVC.setDelegate(host)
            AppUtils.showFragment(
                R.id.schoolnet_detail_fragment_container,
                videoVC,
                adapter.fragment.parentFragmentManager,
                "VideoVC",
            )
        }
    }
}
