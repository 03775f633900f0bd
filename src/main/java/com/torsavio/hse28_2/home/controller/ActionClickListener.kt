/*
 * Runs the controller's link action for one fixed term on each throttled click; if the controller
 * finds no action for that term, the click does nothing.
 */
package com.torsavio.hse28_2.home.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class ActionClickListener(
    private val controller: HomeViewController,
    private val term: String
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        controller.findLinkAction(term)?.invoke()
    }
}
