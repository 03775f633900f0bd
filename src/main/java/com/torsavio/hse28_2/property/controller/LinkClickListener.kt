/*
 * Sends the stored link to the navigation model's app URL check when the button is clicked.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost

/**
 * Web link button.
 */
internal class LinkClickListener(
    private val host: DetailActionHost,
    private val link: String?
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // link must be non-null by the time of the click, since the !! assertion throws otherwise;
        // no empty check is made.
        DetailActionHost.navigationModelOf(host).checkAppUrl(link!!)
    }
}
