/*
 * Passes the controller's title and subtitle text to setTextOrHide with their views when run,
 * skipping whichever view is null.
 */
package com.torsavio.hse28_2.home.controller

import com.torsavio.hse28_2.basic.model.setTextOrHide

class SetLabelTextHelperCoroutine(private val controller: HomeViewController) : Runnable {
    override fun run() {

        controller.getTitleView()?.let {
            setTextOrHide(it,controller.getTitleText())
        }
        controller.getSubtitleView()?.let {
            setTextOrHide(it,controller.getSubtitleText())
        }
    }
}
