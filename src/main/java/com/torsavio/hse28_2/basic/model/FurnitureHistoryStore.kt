package com.torsavio.hse28_2.basic.model

import com.torsavio.hse28_2.UserDefaults.HistoryItem
import org.json.JSONArray
import org.json.JSONObject
import prefs.AppPreferences
import kotlin.jvm.JvmStatic

data class FurnitureHistoryStore(
    val furnitureVisited: List<HistoryItem>? = loadVisited()
) {

    override fun toString(): String {
        return "furnitureStored(furnitureVisited=$furnitureVisited)"
    }

    companion object {
        @JvmStatic
        fun loadSaved(): FurnitureHistoryStore {
            return FurnitureHistoryStore()
        }

        private fun loadVisited(): List<HistoryItem>? {
            val visitedStr = AppPreferences.getString("furniture_visited", "")
            if (visitedStr == null) {
                return null
            }

            val visited = mutableListOf<HistoryItem>()
            if (AppUtils.isJson(visitedStr)) {
                val jsArray = JSONArray(visitedStr)
                if (jsArray.length() > 0) {
                    for (i in 0 until jsArray.length()) {
                        val obj = jsArray.optJSONObject(i)
                        if (obj != null) {
                            visited.add(HistoryItem(obj))
                        }
                    }
                }
            }

            return visited
        }
    }
}
