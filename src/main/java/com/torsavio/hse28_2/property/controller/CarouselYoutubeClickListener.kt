/*
 * Opens the slide's YouTube video in a player fragment, shown in the property detail container
 * under the tag "YouTubeVC". Nothing happens when youtubeId is null.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost.CarouselSetup
import hk.com.squarefoot.app.R

class CarouselYoutubeClickListener(
    private val picInfo: PicInfo,
    private val setup: CarouselSetup,
    private val host: DetailActionHost,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        picInfo.youtubeId?.let {
            // Playback is given setup.currentSecond as its start time, and setup becomes the
            // fragment's delegate on the next line.
            val youtubeVC = YouTubeViewFragment.newInstance(it, false, true, setup.currentSecond)
            youtubeVC.setDelegate(setup)
            showFragment(R.id.property_detail_fragment_container, youtubeVC, host.fragmentManager, "YouTubeVC")
        }
    }
}
