/*
 * On a throttled tap in the language bottom sheet, switches the app to Simplified Chinese through
 * the controller and then dismisses that sheet.
 */
package com.torsavio.hse28_2.home.controller

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG

class SimplifiedChineseClickListener(
	private val controller: HomeViewController, private val sheet: BottomSheetDialog
) : ThrottledClickListener() {
	override fun onThrottledClick(v: View) {
		controller.switchLanguage(APP_LANG.Simplified_Chi)
		sheet.dismiss()
	}
}
