/*
 * Throttled click handler that opens a VideoFragment for videoUrl in infinite_fragment_container,
 * tagged "VideoVC".
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.showFragment

import hk.com.squarefoot.app.R

class VideoEmbedClickListener(private val videoUrl: String,
                              private val fragment: ImageSliderFragment) : ThrottledClickListener()
{
    override fun onThrottledClick(view: View)
    {
        // Null fullscreen state on the fragment falls back to window 0 and position 0L.
        val video = VideoFragment.create(videoUrl,
                                                 fragment.fullscreenWindow ?: 0,
                                                 fragment.fullscreenPlaybackPosition ?: 0L)
        // The delegate is set before the video is shown, so its callbacks reach the slider
        // fragment.
        video.setDelegate(fragment)
        showFragment(R.id.infinite_fragment_container, video, fragment.parentFragmentManager, "VideoVC")
    }
}
