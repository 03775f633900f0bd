package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import hk.com.squarefoot.app.R

/**
 * Opens the YouTube video in the detail container, using the host fragment's parent manager.
 */
class YouTubeClickListener(
    private val youtubeId: String,
    private val host: DetailActionHost
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        AppUtils.showFragment(
            R.id.property_detail_fragment_container,
            YouTubeViewFragment.newInstance(youtubeId, false),
            host.hostFragment().parentFragmentManager, "YouTubeVC"
        )
    }
}
