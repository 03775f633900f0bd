/*
 * Reacts to the embedded YouTube player's fullscreen events on the news detail screen. Entering
 * fullscreen shows a new YouTubeViewFragment for the same video id in the news detail container
 * under the tag "YouTubeVC"; exiting only logs.
 */
package app.newsdetail

import android.util.Log
import android.view.View
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import hk.com.squarefoot.app.R

class YouTubeFullscreenListener(
    private val youtubeId: String,
    private val adapter: NewsDetailAdapter,
) : FullscreenListener {
    override fun onEnterFullscreen(
        fullscreenView: View,
        exitFullscreen: () -> Unit
    ) {
        Log.i("tracker", "news onYouTubePlayerEnterFullScreen")
        val vc = YouTubeViewFragment.newInstance(youtubeId, true)
        showFragment(
            R.id.news_detail_fragment_container,
            vc,
            adapter.newsDetailVC.childFragmentManager,
            "YouTubeVC"
        )
    }

    /**
     * No fragment is removed or replaced here.
     */
    override fun onExitFullscreen() {
        Log.i("tracker", "news onYouTubePlayerExitFullScreen")

    }
}
