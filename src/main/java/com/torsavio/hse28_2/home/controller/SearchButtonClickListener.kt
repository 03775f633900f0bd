/*
 * Passes a popular district's url to the controller's search handler on a throttled tap; a null or
 * empty url makes the tap do nothing.
 */
package com.torsavio.hse28_2.home.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import app.home.PopularDistrict

class SearchButtonClickListener(private val district: PopularDistrict, private val controller:HomeViewController): ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        if(district.url?.isNotEmpty() == true) {
            controller.getSearchHandler().search(district.url)
        }
    }
}
