/*
 * Plays a picture's YouTube video in R.id.rl_fragment_container, the same way as
 * PriceSliderClickListener, except that the picture itself may be null.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import app.picture.PicDetail2
import hk.com.squarefoot.app.R

class PriceSliderResetListener(
    private val pic: PicDetail2?,
    private val holder: RoomTypeDetailAdapter.SliderPictureCatsViewHolder,
    private val adapter: RoomTypeDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // A null picture, a missing video or a missing id each make the click a no-op.
        pic?.youtubeVideo?.let { youtubeVideo ->
            youtubeVideo.youtubeId?.let { youtubeId ->
                val newVC = YouTubeViewFragment.newInstance(
                    youtubeId, false,
                    true, holder.youTubeSecond, youtubeVideo.displayFlag == 1
                )
                newVC.delegate = holder
                // The fragment's logTag doubles as its transaction tag in the child fragment
                // manager.
                AppUtils.showFragment(
                    R.id.rl_fragment_container,
                    newVC,
                    adapter.viewController.childFragmentManager,
                    newVC.logTag
                )
            }
        }
    }
}
