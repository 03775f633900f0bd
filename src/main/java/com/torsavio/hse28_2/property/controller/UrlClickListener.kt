/*
 * Hands a fixed URL to the navigation model's app URL check on each click.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost

/**
 * Generic clickable-link listener.
 * Passes a non-empty URL to
 * [AppNavigationDataModel.checkAppUrl][com.torsavio.hse28_2.basic.model.AppNavigationDataModel.checkAppUrl].
 */
internal class UrlClickListener(
    private val url: String,
    private val host: DetailActionHost
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // An empty URL is ignored, so a listener built with "" does nothing; any non-empty value,
        // even one made only of spaces, is passed on.
        if (url.isNotEmpty()) {
            DetailActionHost.navigationModelOf(host).checkAppUrl(url)
        }
    }
}
