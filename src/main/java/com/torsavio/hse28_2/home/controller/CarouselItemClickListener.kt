package com.torsavio.hse28_2.home.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import estate.model.DetailDistrictItem

/**
 * Opens an estate's detail URL on a throttled click. Rows without a URL do nothing.
 */
class CarouselItemClickListener(
	private val detail: DetailDistrictItem,
	private val controller: HomeViewController
) : ThrottledClickListener() {
	override fun onThrottledClick(v: View) {
		if (!detail.detailUrl.isNullOrEmpty()) {
			// Cleared before navigating so that coming back does not reload the estate list.
			controller.shouldRefreshEstates = false
			controller.navigationDelegate.openUrl(detail.detailUrl)
		}
	}
}
