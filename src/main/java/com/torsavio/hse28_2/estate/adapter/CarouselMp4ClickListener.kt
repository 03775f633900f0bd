/*
 * Opens the video fragment for a slide's MP4 link when its play button is tapped. The holder's
 * fullscreen window and position are passed into the fragment, and the fragment's log tag is
 * recorded in a shared string box.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.showFragment
import app.picture.PicDetail2
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

class CarouselMp4ClickListener(
    private val picDetail: PicDetail2,
    private val holder: EstateDetailAdapter.CarouselHolder,
    private val ref: Ref.ObjectRef<String>,
    private val adapter: EstateDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // If there is no MP4 link, the tap does nothing.
        picDetail.mp4LinkUrl?.let { mp4Url ->
            val videoFragment = VideoFragment.newInstance(
                videoUrl = mp4Url,
                fullscreenWindow = holder.fullscreenWindow,
                fullscreenPosition = holder.fullscreenPosition
            )
            videoFragment.holder = holder
            // The tag goes into the box before showFragment is called, so the caller sharing this
            // box can read which fragment was shown last.
            ref.element = videoFragment.logTag
            showFragment(
                R.id.estate_detail_fragment_container,
                videoFragment,
                adapter.hostFragment.childFragmentManager,
                ref.element
            )
        }
    }
}
