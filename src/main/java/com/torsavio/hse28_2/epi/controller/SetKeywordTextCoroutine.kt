/*
 * Puts the given text, null included, into the controller's search view.
 */
package com.torsavio.hse28_2.epi.controller

internal class SetKeywordTextCoroutine(private val controller: LatestTransViewController, private val keywords: String?) {

    fun run() {
        controller.searchTextView?.text = keywords
    }

}
