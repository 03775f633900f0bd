/*
 * Holds the visited and favourite history lists for renting and buying property and offices, each
 * filled from its own preference key. The default constructor arguments call loadHistory, which
 * parses the stored string as a JSON array and wraps each object element in a HistoryItem.
 */
package com.torsavio.hse28_2.UserDefaults

import com.torsavio.hse28_2.basic.model.isJson
import org.json.JSONArray
import org.json.JSONObject
import prefs.AppPreferences

/**
 * Defaults run on every construction, so each new instance re-reads the current preferences.
 */
data class DefaultsKeysFavVisited(
        val propertyRentVisited: MutableList<HistoryItem>? = loadHistory("propertyRent_visited"),
        val propertyRentFav: MutableList<HistoryItem>? = loadHistory("propertyRent_fav"),
        val propertyBuyVisited: MutableList<HistoryItem>? = loadHistory("propertyBuy_visited"),
        val propertyBuyFav: MutableList<HistoryItem>? = loadHistory("propertyBuy_fav"),
        val officeRentVisited: MutableList<HistoryItem>? = loadHistory("officeRent_visited"),
        val officeRentFav: MutableList<HistoryItem>? = loadHistory("officeRent_fav"),
        val officeBuyVisited: MutableList<HistoryItem>? = loadHistory("officeBuy_visited"),
        val officeBuyFav: MutableList<HistoryItem>? = loadHistory("officeBuy_fav")
) {
    companion object {
        @JvmStatic
        fun newInstance(): DefaultsKeysFavVisited {
            return DefaultsKeysFavVisited()
        }
    }
}

/**
 * Reads the stored JSON array under [key] into history items; null when the preference is null.
 */
internal fun loadHistory(key: String): MutableList<HistoryItem>? {
    AppPreferences.getString(key, "")?.let {
        val history : MutableList<HistoryItem> = mutableListOf()
        // A stored string that is empty or not JSON falls through and yields an empty list, not
        // null.
        if (isJson(it)) {
            val jsonArrayOptions = JSONArray(it)
            if (jsonArrayOptions.length() > 0) {
                for (i in 0 until jsonArrayOptions.length()) {
                    // optJSONObject returns null for elements that are not objects, so those
                    // elements are skipped.
                    val item = jsonArrayOptions.optJSONObject(i)
                    if (item != null) {
                        history.add(HistoryItem(item))
                    }
                }
            }
        }
        return history
    }
    return null
}
