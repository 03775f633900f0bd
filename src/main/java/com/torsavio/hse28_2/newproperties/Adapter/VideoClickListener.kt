/*
 * On a throttled tap, opens a VideoFragment for the picture's mp4 link, with the holder as its
 * delegate. Playback resumes from the holder's saved fullscreen value and playback position. The
 * fragment's tag is written into the shared fragmentTag reference so its owner can find the
 * fragment later. With no picture or no mp4 URL, the tap does nothing.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.AppUtils

import hk.com.squarefoot.app.R

import app.picture.PicDetail2
import kotlin.jvm.internal.Ref

class VideoClickListener(private val picDetail: PicDetail2?, private val holder: RoomTypeDetailAdapter.SliderPictureCatsViewHolder, private val adapter: RoomTypeDetailAdapter, private val fragmentTag: Ref.ObjectRef<String>) : ThrottledClickListener() {

    private var tag: String = ""

    override fun onThrottledClick(v: View) {
        picDetail?.mp4LinkUrl?.also { url ->
            val videoFragment = VideoFragment.VideoPlayerFactory.newInstance(url, holder.fullscreenWindow ?: 0, holder.playbackPosition ?: 0L)
            videoFragment.setDelegate(holder)
            tag = videoFragment.logTag
            // Ref.ObjectRef shares the tag by reference with whoever created this listener.
            fragmentTag.element = tag
            AppUtils.showFragment(
                R.id.rl_fragment_container,
                videoFragment,
                adapter.viewController.childFragmentManager,
                tag
            )
        }
    }
}
