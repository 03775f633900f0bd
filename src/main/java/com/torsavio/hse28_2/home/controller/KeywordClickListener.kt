/*
 * On a throttled click, opens the popular district's URL through the navigation delegate. A
 * district with a null or empty URL does nothing.
 */
package com.torsavio.hse28_2.home.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import app.home.PopularDistrict

class KeywordClickListener(
	private val district: PopularDistrict, private val controller: HomeViewController
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        if (!district.url.isNullOrEmpty()) controller.navigationDelegate.openUrl(district.url)
    }
}
