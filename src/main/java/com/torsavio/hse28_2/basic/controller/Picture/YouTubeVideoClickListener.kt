/*
 * Throttled click handler that shows a YouTubeViewFragment for youtubeId in
 * infinite_fragment_container, tagged "YouTubeVC".
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment

import hk.com.squarefoot.app.R

class YouTubeVideoClickListener(private val youtubeId: String,
                                private val fragment: ImageSliderFragment) : ThrottledClickListener()
{
    override fun onThrottledClick(view: View)
    {
        // Uses the slider fragment's parent fragment manager, so the player replaces content in
        // the shared container.
        showFragment(R.id.infinite_fragment_container,
                     YouTubeViewFragment.newInstance(youtubeId, false, true),
                     fragment.parentFragmentManager,
                     "YouTubeVC")

    }
}
