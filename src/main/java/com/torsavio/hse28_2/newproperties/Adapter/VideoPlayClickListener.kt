/*
 * On a throttled tap, plays the item's YouTube video, but only when both the video and its id are
 * present. It builds a YouTubeViewFragment with controls shown, autoplay on, the holder's aspect
 * ratio and a landscape flag. It sets the holder as delegate, then shows the fragment in the
 * new-properties detail container through the controller's child fragment manager, tagged with its
 * logTag.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import app.picture.PicDetail2

class VideoPlayClickListener(
    private val item: PicDetail2,
    private val holder: NewHomesDetailAdapter.DetailViewHolder,
    private val adapter: NewHomesDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        item.youtubeVideo?.let { video ->
            val videoId = video.youtubeId
            videoId?.let {
                val aspectRatio = holder.aspectRatio
                // Only orientation 1 counts as landscape; any other value, null included, gives
                // false.
                val orientationIsLandScape = video.orientation == 1
                YouTubeViewFragment.Factory2.newInstance(
                    videoId, hideControl = false, autoPlay = true,
                    aspectRatio, orientationIsLandScape
                ).apply {
                    setDelegate(holder)
                    showFragment(
                        R.id.new_properties_detail_fragment_container, this,
                        adapter.controller.childFragmentManager, logTag
                    )
                }
            }
        }
    }
}
