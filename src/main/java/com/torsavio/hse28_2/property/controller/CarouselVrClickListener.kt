/*
 * Opens the slide's VR page in a web view fragment that replaces the property detail container
 * when tapped, with taps throttled by the base class.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import hk.com.squarefoot.app.R

class CarouselVrClickListener(
    private val picInfo: PicInfo,
    private val host: DetailActionHost,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // Nothing happens when youtubeId is null. The title falls back to "VR" when there is no
        // detail render or it has no title.
        picInfo.youtubeId?.let {
            val title = host.detailRender?.detailTitle ?: "VR"
            replaceFragment(
                R.id.property_detail_fragment_container,
                WebViewFragment.create(it, title, picInfo.caption),
                host.fragmentManager
            )
        }
    }
}
