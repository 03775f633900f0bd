/*
 * Events that a search history list reports to its host: item taps, clearing the history and
 * reset.
 */
package com.torsavio.hse28_2.basic.controller.SearchHistory

import android.view.View

interface SearchHistoryCallbacks<T> {
    fun onItemClick(view: View, position: Int, type: SearchHistoryAdapter.searchType?, item: T)
    fun onItemClearHistory(view: View)
    fun onItemReset()
}
