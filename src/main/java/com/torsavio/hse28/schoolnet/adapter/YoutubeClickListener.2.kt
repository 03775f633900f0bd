/*
 * Opens one carousel item's YouTube video in a player fragment, with isAutoPlay false and isMuted
 * true, when the host's MP4 button is tapped. The fragment takes the host's playback rate and uses
 * the host as its delegate. Its logTag is written into the Ref shared with PicCarouselListener,
 * and it is shown in the schoolnet detail container under that tag.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28.schoolnet.adapter.SchoolnetDetailAdapter.CarouselScrollHost
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import app.picture.PicDetail2

class YoutubeClickListener(
    private val picDetail: PicDetail2,
    private val host: CarouselScrollHost,
    private val adapter: SchoolnetDetailAdapter,
    private val tagRef: Ref.ObjectRef<String>
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // Nothing happens when the item has no YouTube video or no id, and a shortFlag equal to 1
        // is passed on as isShort.
        picDetail.youtubeVideo?.let { youtube ->
            youtube.youtubeId?.let { videoId ->
                val fragment = YouTubeViewFragment.factory.newInstance(
                    youTubeVideoId = videoId,
                    isAutoPlay = false,
                    isMuted = true,
                    playbackRate = host.playbackRate,
                    isShort = youtube.shortFlag == 1
                )
                    .also { tagRef.element = it.logTag }
                    .also {
                        it.delegate = host
                    }
                showFragment(
                    R.id.schoolnet_detail_fragment_container,
                    fragment,
                    adapter.hostFragment.childFragmentManager,
                    tagRef.element
                )
            }
        }
    }
}
