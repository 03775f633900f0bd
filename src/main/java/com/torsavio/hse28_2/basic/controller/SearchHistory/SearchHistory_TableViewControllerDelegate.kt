/*
 * Methods through which a search history table tells its owner about chosen criteria, typed
 * keywords, reset and clearing.
 */
package com.torsavio.hse28_2.basic.controller.SearchHistory

interface SearchHistory_TableViewControllerDelegate {
    fun didSelectCriteria(criteria: List<Pair<String, String>>)
    fun didEnterKeywordsCriteria(keywords: String)
    fun didResetCriteria()
    fun didClearHistory()
}
