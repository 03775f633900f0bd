/*
 * Gathers six stored history lists (visited, favourites and search history, for estates and estate
 * offices), each read through loadHistory under its own key.
 */
package com.torsavio.hse28_2.estate.model.stored

import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.loadHistory

/**
 * Defaults run on every construction, so each new instance rereads storage, and any list may be
 * null.
 */
data class StoredKeys(
    val estateVisited: List<HistoryItem>? = loadHistory("estate_visited"),
    val estateOfficeVisited: List<HistoryItem>? = loadHistory("estateOffice_visited"),
    val estateFav: List<HistoryItem>? = loadHistory("estate_fav"),
    val estateOfficeFav: List<HistoryItem>? = loadHistory("estateOffice_fav"),
    val estateSearchHistory: List<HistoryItem>? = loadHistory("estate_search_history"),
    val estateSearchOfficeHistory: List<HistoryItem>? = loadHistory("estateOffice_search_history")
) {
    companion object {
        /**
         * Lets Java call StoredKeys.newInstance() directly.
         */
        @JvmStatic
        fun newInstance(): StoredKeys {
            return StoredKeys() // All fields are initialized by default
        }
    }
}
