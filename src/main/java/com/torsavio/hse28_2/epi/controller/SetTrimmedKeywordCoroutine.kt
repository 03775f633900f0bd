/*
 * Shows the pair's trimmed second value in the search view. A null pair sets the text to null.
 */
package com.torsavio.hse28_2.epi.controller

import kotlin.Pair

internal class SetTrimmedKeywordCoroutine(private val controller: LatestTransViewController, private val keywords: Pair<String, String>?) {

    fun run() {
        controller.searchTextView?.text = keywords?.second?.trim()
    }

}
