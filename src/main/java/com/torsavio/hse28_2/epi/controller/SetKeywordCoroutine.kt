/*
 * Shows the pair's second value in the search view. A null pair leaves the existing text
 * unchanged.
 */
package com.torsavio.hse28_2.epi.controller

import kotlin.Pair

internal class SetKeywordCoroutine(private val controller: LatestTransViewController, private val keywords: Pair<String, String>?) {

    fun run() {
        keywords?.second?.let { controller.searchTextView?.text = it }
    }

}
