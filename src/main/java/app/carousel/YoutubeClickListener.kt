/*
 * Opens the picture's YouTube video in a YouTubeViewFragment on a throttled click, starting at
 * holder.youtubePosition, with short mode when shortFlag is 1. It behaves like Mp4ClickListener
 * except that pic cannot be null. CarouselScrollListener attaches it from its idle branch when
 * youtubeVideo is present.
 */
package app.carousel

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import app.picture.PicDetail2
import hk.com.squarefoot.app.R

class YoutubeClickListener(
    private val pic: PicDetail2,
    private val holder: ListingFragment.CarouselHolder,
    private val fragment: ListingFragment,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        pic.youtubeVideo?.let {
            // If youtubeId is null, no fragment is created, even though the play button stays
            // visible.
            it.youtubeId?.let { videoId ->
                YouTubeViewFragment.newInstance(
                    videoId,
                    false,
                    true,
                    holder.youtubePosition,
                    isYoutubeShort = it.shortFlag == 1,
                ).apply {
                    // The holder is set as delegate before showFragment, and the fragment's own
                    // logTag serves as its tag.
                    delegate = holder
                    showFragment(
                        R.id.syroLio_detail_fragment_container,
                        this,
                        fragment.controller.childFragmentManager,
                        logTag,
                    )
                }
            }
        }
    }
}
