/*
 * Throttled click handler that opens a WebViewFragment for webUrl, tagged "WebVC", in
 * infinite_fragment_container.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.showFragment

import hk.com.squarefoot.app.R

class WebPageEmbedClickListener(private val webUrl: String,
                                private val fragment: ImageSliderFragment) : ThrottledClickListener()
{
    override fun onThrottledClick(view: View)
    {
        // Title falls back to "VR"; detailVrReminder is passed as-is and may be null.
        val webView = WebViewFragment.create(webUrl,
                                                     fragment.title ?: "VR",
                                                     fragment.sliderPictureCatGroups?.detailVrReminder)

        showFragment(R.id.infinite_fragment_container,
                     webView,
                     fragment.parentFragmentManager,
                     "WebVC")
    }
}
