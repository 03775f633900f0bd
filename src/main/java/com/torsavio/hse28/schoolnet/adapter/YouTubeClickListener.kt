/*
 * Opens a YouTubeViewFragment for a carousel item's youtubeId when clicked. It passes the host's
 * current playback rate and makes the host the fragment's delegate. The fragment is then shown in
 * the schoolnet detail container under the tag YouTubeVC through the adapter fragment's parent
 * fragment manager.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PicInfo
import hk.com.squarefoot.app.R

// ---------- Carousel item click listeners ─────────────────────────────────────

class YouTubeClickListener(
    private val pic: PicInfo,
    private val host: SchoolnetDetailAdapter.CarouselHost,
    private val adapter: SchoolnetDetailAdapter,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A null youtubeId makes the click a no-op. The two unnamed flags after the id are passed
        // as false, then true.
        pic.youtubeId?.let { url ->
            val youtubeVC = YouTubeViewFragment.factory.newInstance(
                youtubeId = url, false, true,
                playbackRate = host.playbackRate(),
            )
            youtubeVC.setDelegate(host)
            AppUtils.showFragment(
                R.id.schoolnet_detail_fragment_container,
                youtubeVC,
                adapter.fragment.parentFragmentManager,
                "YouTubeVC",
            )
        }
    }
}
