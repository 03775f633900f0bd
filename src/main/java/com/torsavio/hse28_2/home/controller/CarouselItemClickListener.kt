package com.torsavio.hse28_2.home.controller

import android.view.View
import app.menu3.MainMenuItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import estate.model.DetailDistrictItem

/**
 * Opens an estate's detail URL on a throttled click. Rows without a URL do nothing.
 * Built from a menu item instead, it runs the menu item's action, if any, with repeat taps throttled.
 */
class CarouselItemClickListener private constructor(
	private val detail: DetailDistrictItem?,
	private val controller: HomeViewController?,
	private val menuItem: MainMenuItem?
) : ThrottledClickListener() {
	constructor(detail: DetailDistrictItem, controller: HomeViewController) : this(detail, controller, null)
	constructor(menuItem: MainMenuItem) : this(null, null, menuItem)

	override fun onThrottledClick(v: View) {
		if (menuItem != null) {
			menuItem.itemPressed?.invoke()
			return
		}
		if (!detail?.detailUrl.isNullOrEmpty()) {
			// Cleared before navigating so that coming back does not reload the estate list.
			controller?.shouldRefreshEstates = false
			controller?.navigationDelegate?.openUrl(detail?.detailUrl)
		}
	}
}
