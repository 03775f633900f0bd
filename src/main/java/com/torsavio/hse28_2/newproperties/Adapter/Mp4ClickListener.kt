/*
 * Opens the item's video in a YouTubeViewFragment on a throttled click. Nothing happens unless
 * picDetail has a youtubeVideo with a non-null videoId. Otherwise the fragment is built with the
 * holder's playback speed, its tag is written into the shared fragmentTag box, the holder becomes
 * its delegate, and it is shown in the detail container through the host fragment's child fragment
 * manager.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import app.picture.PicDetail2

class Mp4ClickListener(
    private val picDetail: PicDetail2,
    private val holder: NewHomesDetailAdapter.DetailViewHolder,
    private val adapter: NewHomesDetailAdapter,
    private val fragmentTag: Ref.ObjectRef<String>
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        picDetail.youtubeVideo?.let { video ->
            (video.videoId)?.let {
                val speed =  holder.playbackSpeed
                // Only videoType 1 is flagged as YouTube; every other value passes false.
                val isYouTube = video.videoType == 1
                val youTubeFragment =
                    YouTubeViewFragment.newInstance(it, false, true, speed, isYouTube)

                // The tag is stored before showFragment, so the same tag names the shown fragment
                // and can still be read through the shared ref afterwards.
                fragmentTag.element = youTubeFragment.getLogTag()
                youTubeFragment.setDelegate(holder)
                AppUtils.showFragment(
                    (R.id.new_properties_detail_fragment_container),
                    youTubeFragment,
                    adapter.hostFragment.childFragmentManager, fragmentTag.element
                )
            }
        }
    }
}
