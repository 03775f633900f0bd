/*
 * Opens the video fragment for a slide's MP4 link, accepting a null picture detail. The fragment's
 * log tag is stored in the caller's string box and then used as the fragment's tag.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.showFragment
import app.picture.PicDetail2
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

/**
 * Opens the MP4 video player fragment
 */
class CarouselMp4FragmentClickListener(
    private val picDetail: PicDetail2?,
    private val holder: EstateDetailAdapter.CarouselHolder,
    private val adapter: EstateDetailAdapter,
    private val ref: Ref.ObjectRef<String>
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // A null picture detail or a missing MP4 link makes the tap a no-op.
        picDetail?.mp4LinkUrl?.let { mp4Url ->
            val videoFragment = VideoFragment.newInstance(
                videoUrl = mp4Url,
                fullscreenWindow = holder.fullscreenWindow,
                fullscreenPosition = holder.fullscreenPosition
            )
            // The holder is set on the new instance after newInstance rather than passed in
            // through its arguments.
            videoFragment.holder = holder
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
