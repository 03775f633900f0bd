/*
 * Copies a keyword string into the controller's search bar, if it has one.
 */
package com.torsavio.hse28_2.property.controller

class KeywordTextUpdater(private val controller: PropertyViewController, private val keywords: String) {

    fun update() {
        controller.searchBar?.text = keywords
    }
}
