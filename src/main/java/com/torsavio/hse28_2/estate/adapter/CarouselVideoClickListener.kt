/*
 * Opens the YouTube viewer fragment for a slide's video. The video id and short-video flag go into
 * the fragment, and the carousel holder becomes its delegate. The fragment's log tag is stored in
 * the caller's string box and then used as the fragment's tag.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import app.picture.PicDetail2
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

class CarouselVideoClickListener(
    private val picDetail: PicDetail2,
    private val holder: EstateDetailAdapter.CarouselHolder,
    private val adapter: EstateDetailAdapter,
    private val ref: Ref.ObjectRef<String>
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // Both the video and its id must be present, or the tap does nothing. The short flag is
        // true only when isYoutubeShort equals 1, so 0 or null gives a regular video.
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
                    adapter.hostFragment.childFragmentManager, ref.element
                )
            }
        }
    }
}
