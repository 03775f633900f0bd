/*
 * Puts the trimmed value of the pair into the search bar. A null pair or value sets the text to
 * null.
 */
package com.torsavio.hse28_2.property.controller

import kotlin.Pair

class PairTrimmedTextUpdater(
    private val controller: PropertyViewController,
    private val keywords: Pair<String, String>?
) {

    fun update() {
        controller.searchBar?.text = keywords?.second?.trim()
    }
}
