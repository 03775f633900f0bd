package com.torsavio.hse28_2.basic.model

import com.torsavio.hse28_2.UserDefaults.HistoryItem
import org.json.JSONArray
import org.json.JSONObject
import prefs.AppPreferences

data class SyroLioHistoryStore(
    // Read from the saved preferences unless given
    val syroLioVisited: MutableList<HistoryItem>? = loadItems()
)
{
    override fun toString(): String =
        "syroLioStored(syroLioVisited=$syroLioVisited)"

    companion object{
        @JvmStatic
        fun load(): SyroLioHistoryStore = SyroLioHistoryStore()

        private fun loadItems(): MutableList<HistoryItem>? {
            val json = AppPreferences.getString(
                "syroLio_visited", ""
            ) ?: return null

            val historyItems:MutableList<HistoryItem> = mutableListOf()

            // Non-JSON text, including the empty default, gives an empty list.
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
