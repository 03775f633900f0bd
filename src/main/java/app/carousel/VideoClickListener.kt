/*
 * Opens a YouTube player fragment for a video URL in the detail fragment container, but only while
 * the activity is not finishing. Any exception thrown while parsing or showing is logged, as long
 * as a context can be obtained.
 */
package app.carousel

import android.net.Uri
import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R

class VideoClickListener(
    private val listingFragment: ListingFragment,
    private val url: String
) : ThrottledClickListener() {
    override fun onThrottledClick(view: View) {
        if (!listingFragment.controller.requireActivity().isFinishing) {
            try {
                // The id is the "v" query parameter if there is one, otherwise the last path
                // segment, otherwise the raw string. For example, a URL ending in "/watch?v=abc"
                // gives "abc", and one ending in "/abc" also gives "abc".
                val fragment = YouTubeViewFragment.newInstance(
                    youtubeId = Uri.parse(url).let { it.getQueryParameter("v") ?: it.lastPathSegment ?: url },
                    isLandscape = false
                )
                AppUtils.showFragment(
                    R.id.syroLio_detail_fragment_container,
                    fragment,
                    listingFragment.controller.parentFragmentManager,
                    fragment.logTag
                )
            } catch (ex: Exception) {
                // Logging needs a context. When getSafeContext gives none, the exception is
                // dropped silently.
                val ctx = AppUtils.getSafeContext(listingFragment.controller)
                ctx?.let { AppUtils.logException(it, ex) }
            }
        }
    }
}
