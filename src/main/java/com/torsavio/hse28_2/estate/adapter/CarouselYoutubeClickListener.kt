/*
 * Opens the YouTube viewer fragment for a slide's video when the play button is tapped. The
 * carousel holder becomes the fragment's delegate, and the fragment's log tag is stored in the
 * shared string box before the fragment is shown under that tag.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import app.picture.PicDetail2
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

/**
 * The constructor order is picDetail, holder, ref, adapter, and the scroll listener passes ref by
 * name in that third slot.
 */
class CarouselYoutubeClickListener(
    private val picDetail: PicDetail2,
    private val holder: EstateDetailAdapter.CarouselHolder,
    private val ref: Ref.ObjectRef<String>,
    private val adapter: EstateDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // Without a video or a video id the tap does nothing. isYoutubeShort counts as a short
        // only when it equals 1.
        picDetail.youtubeVideo?.let { youtube ->
            youtube.youtubeId?.let { videoId ->
                val fragment = YouTubeViewFragment.newInstance(
                    youtubeId = videoId,
                    isYoutubeShort = (youtube.isYoutubeShort == 1)
                )
                ref.element = fragment.logTag
                fragment.delegate = holder
                showFragment(
                    R.id.estate_detail_fragment_container,
                    fragment,
                    adapter.hostFragment.childFragmentManager,
                    ref.element
                )
            }
        }
    }
}
