/*
 * Puts the pair's value into the search bar. Unlike the trimmed variant, it leaves the text
 * unchanged when the pair or value is null.
 */
package com.torsavio.hse28_2.property.controller

import kotlin.Pair

class PairValueTextUpdater(
    private val controller: PropertyViewController,
    private val keywords: Pair<String, String>?
) {

    fun update() {
        keywords?.second?.let { value ->
            controller.searchBar?.text = value
        }
    }
}
