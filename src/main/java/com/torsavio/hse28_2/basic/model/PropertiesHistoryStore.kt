package com.torsavio.hse28_2.basic.model

import com.torsavio.hse28_2.UserDefaults.HistoryItem
import org.json.JSONArray
import prefs.AppPreferences

data class PropertiesHistoryStore(
    // Read from the saved preferences unless given
    val newPropertiesVisited: MutableList<HistoryItem>? = loadItems()
)
{
    override fun toString(): String =
        "newPropertiesStored(newPropertiesVisited=$newPropertiesVisited)"

    companion object{
        @JvmStatic
        fun load(): PropertiesHistoryStore = PropertiesHistoryStore()

        private fun loadItems(): MutableList<HistoryItem>? {
            val json = AppPreferences.getString(
                "newProperties_visited", ""
            ) ?: return null

            val historyItems:MutableList<HistoryItem> = mutableListOf()

            // Text that is not JSON, including the empty default, yields an empty list rather than
            // null.
            if (AppUtils.isJson(json)) {
                val jsonArray = JSONArray(json)
                for( i in 0 until jsonArray.length() ) {
                    val dict = jsonArray.optJSONObject(i)
                    if (dict != null) {
                        val item = HistoryItem(dict)
                        historyItems.add(item)
                    }
                }
            }

            return historyItems
        }
    }

}
