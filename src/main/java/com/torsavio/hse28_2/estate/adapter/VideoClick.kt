/*
 * Plays the picture's YouTube video in a fragment on the estate detail container. It passes the
 * owning carousel holder's youtubeSecond and makes that holder the player's delegate. Pictures
 * without a youtubeId ignore the tap.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.controller.PicInfo
import hk.com.squarefoot.app.R

class VideoClick(
    private val picInfo: PicInfo,
    private val owner: EstateDetailAdapter.CarouselViewHolder,
    private val adapter: EstateDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        picInfo.youtubeId?.let {

            val youTubeVC = YouTubeViewFragment.newInstance(
                it,
                false,
                true, owner.youtubeSecond
            )
            youTubeVC.delegate = owner
            showFragment(
                R.id.estate_detail_fragment_container,
                youTubeVC,
                adapter.fragment.parentFragmentManager,
                "YouTubeVC"
            )
        }
    }
}
