/*
 * Handles a throttled share tap by opening the AppNavigation held in shareData inside the property
 * detail container. It does nothing when the host has no activity or when shareData holds no
 * navigation. The two strings in shareData are never read.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import hk.com.squarefoot.app.R

class ShareClickListener(
    private val host: DetailActionHost,
    private val shareData: Pair<String, Pair<String, AppNavigation?>>
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        host.activity?.let {
            shareData.second.second?.let { appNav ->
                AppUtils.navigateToPage(
                    appNav,
                    R.id.property_detail_fragment_container,
                    it.supportFragmentManager
                )
            }
        }
    }
}
