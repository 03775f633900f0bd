package com.torsavio.hse28_2.estate.model.stored

import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.isJson
import org.json.JSONArray
import org.json.JSONObject
import prefs.AppPreferences

// Returns null when nothing is stored under the key, an empty list when the stored value is not JSON.
private fun loadHistory(key: String): List<HistoryItem>? {
    return AppPreferences.getString(key, "")
        ?.let { json ->
            buildList {
                if (json.isJson()) {
                    val jsonArr = JSONArray(json)
                    for (idx in 0 until jsonArr.length()) {
                        val item = jsonArr.get(idx)
                        // Check for null placeholders (JSONObject.NULL)
                        if (item != JSONObject.NULL) {
                            // A non-null element that is not a JSON object makes this cast throw,
                            // which aborts loading the whole list rather than skipping the item.
                            add(HistoryItem(item as JSONObject))
                        }
                    }
                }
            }
        }
}

/**
 * The default arguments are evaluated on every construction, so each instance reads all six lists
 * from AppPreferences at that moment and does not follow later writes.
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
        @JvmStatic
        fun newInstance(): StoredKeys {
            // Each call reads preferences again and never returns a cached instance.
            return StoredKeys() // All fields are initialized by default
        }
    }
}
