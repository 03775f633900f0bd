/*
 * On a throttled click, opens the picture's VR link in a WebViewFragment and shows it in
 * syroLio_detail_fragment_container through the controller's childFragmentManager. If pic or
 * vrLinkUrl is null, nothing happens. The reminder text comes from holder.picData and is empty
 * when that data is absent.
 */
package app.carousel

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import app.picture.PicDetail2
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

class HtmlClickListener(
    private val pic: PicDetail2?,
    private val holder: ListingFragment.CarouselHolder,
    private val fragment: ListingFragment,
    private val ref: Ref.ObjectRef<String> = Ref.ObjectRef(),
) :
    ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        pic?.vrLinkUrl?.let {
            WebViewFragment.create(it, "VR", holder.picData?.detailVrReminder ?: "")
                .apply {
                    // The tag is written into ref before showing, so a caller that passed its own
                    // ObjectRef can read the tag afterwards.
                    ref.element = logTag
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
