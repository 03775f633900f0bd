/*
 * Click handler that opens a picture's VR link in a web view fragment inside the new-properties
 * detail container. It also writes that fragment's tag into a shared Ref, so other code holding
 * the same reference can find the fragment that was shown.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import app.picture.PicDetail2

class VrClickListener(
    private val picDetail: PicDetail2?,
    private val holder: NewHomesDetailAdapter.DetailViewHolder,
    private val adapter: NewHomesDetailAdapter,
    private val fragmentTag: Ref.ObjectRef<String>
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // With no picDetail or no vrUrl, the click does nothing and fragmentTag keeps its previous
        // value.
        picDetail?.vrUrl?.let { vrUrl ->
            val webViewFragment =
                WebViewFragment.factory.create(vrUrl,"VR",
                    holder.sliderPictures?.link ?: "")

            // The tag is stored before the fragment is shown, and the same value is used as the
            // transaction tag.
            fragmentTag.element = webViewFragment.getLogTag()
            AppUtils.showFragment(
                (R.id.new_properties_detail_fragment_container),
                webViewFragment,
                adapter.hostFragment.childFragmentManager, fragmentTag.element
            )
        }
    }
}
