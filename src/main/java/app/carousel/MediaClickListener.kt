/*
 * On a throttled click, plays the picture's mp4 link in a VideoFragment. Playback resumes from the
 * holder's saved window and position, each falling back to 0 when null. The fragment is shown in
 * syroLio_detail_fragment_container through childFragmentManager, with the holder as its delegate.
 * If pic or mp4LinkUrl is null, nothing happens.
 */
package app.carousel

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.showFragment
import app.picture.PicDetail2
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

class MediaClickListener(
    private val pic: PicDetail2?,
    private val holder: ListingFragment.CarouselHolder,
    private val fragment: ListingFragment,
    private val ref: Ref.ObjectRef<String> = Ref.ObjectRef(),
) :
    ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        pic?.mp4LinkUrl?.let { url ->
            VideoFragment.VideoPlayerFactory.create(
                url, holder.currentWindow ?: 0, holder.playbackPosition ?: 0,
            ).apply {
                delegate = holder
                // The fragment's tag is written into ref before showing, so a caller holding the
                // same ref can read it.
                ref.element = fragmentTag
                showFragment(
                    R.id.syroLio_detail_fragment_container,
                    this,
                    fragment.controller.childFragmentManager,
                    ref.element
                )
            }
        }
    }
}
