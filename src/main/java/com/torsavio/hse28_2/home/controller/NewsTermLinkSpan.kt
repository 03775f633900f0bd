/*
 * A clickable text span that runs the controller's link action for one term; an unknown term does
 * nothing.
 */
package com.torsavio.hse28_2.home.controller

import android.text.style.ClickableSpan
import android.view.View

class NewsTermLinkSpan(
	private val controller: HomeViewController,
	private val term: String
) : ClickableSpan() {
    override fun onClick(widget: View) {
        controller.findLinkAction(term)?.invoke()
    }
}
