package com.torsavio.hse28_2.home.controller

import android.view.View
import app.menu3.MainMenuItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

/**
 * Runs the menu item's action, if any, with repeat taps throttled.
 */
class CarouselItemClickListener(private val menuItem:MainMenuItem): ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        menuItem.itemPressed?.invoke()
    }
}
