/*
 * Opens the listing's rent-side total link in the host's web navigator when the user taps it, and
 * does nothing when the render has no such link or the link is empty.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender

internal class CatTotalRentClickListener(
    private val render: DetailRender,
    private val host: DetailActionHost
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val url = render.catTotalRentUrl
        if (url != null && url.isNotEmpty()) {
            DetailActionHost.webNavigatorOf(host).open(render.catTotalRentUrl)
        }
    }
}
