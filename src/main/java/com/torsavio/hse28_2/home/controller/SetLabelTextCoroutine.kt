/*
 * Copies the controller's title and subtitle text into their views when run, skipping any view
 * that is null.
 */
package com.torsavio.hse28_2.home.controller

class SetLabelTextCoroutine(private val controller: HomeViewController) : Runnable {
    override fun run() {

        controller.getTitleView()?.let {
            it.text = controller.getTitleText()
        }

        controller.getSubtitleView()?.let {
            it.text = controller.getSubtitleText()
        }
    }
}
