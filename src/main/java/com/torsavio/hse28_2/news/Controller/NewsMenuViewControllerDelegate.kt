/*
 * Passes a selected menu criterion, an optional string pair, to the implementer.
 */
package com.torsavio.hse28_2.news.Controller

interface NewsMenuViewControllerDelegate {
    fun didSelectMenuCriteria(menuCriteria: Pair<String, String>?)
}
