/*
 * Saves search history. add builds a new list from defaultsKey without earlier entries for the
 * same search. It then appends the new search with its parameters encoded as a query string, caps
 * the list at maxCount, and stores it as JSON under a preference key per APPLICATION.
 */
package com.torsavio.hse28_2.UserDefaults

import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.replaceByRegex
import prefs.AppPreferences

class SearchHistory(defaultsKey: List<HistoryItem>?, application: APPLICATION) :
    History(defaultsKey as MutableList<HistoryItem>, application) {
    val CLASS_NAME: String = "SearchHistory"

    fun add(key: String, valueArr: List<Pair<String, String>>?) {

        valueArr?.let {
            // An empty key stores nothing, even when parameters are given.
            if (key == "") return

            // Drop earlier entries whose name matches the key, ignoring any " (...)" suffix
            var arr = ArrayList<HistoryItem>()
            for (i in (defaultsKey)) {
                if (i.name.replaceByRegex(" \\(.*\\)")
                    != key.replaceByRegex(" \\(.*\\)")
                ) {
                    arr.add(i)
                }

            }
            arr = arr.toMutableList() as ArrayList<HistoryItem>


            arr.add(
                HistoryItem(
                    name = key,
                    value = valueArr.buildQueryString()
                )
            )

            // Only the oldest entry goes: with ten stored items and a new key, eleven become ten.
            if (arr.size > maxCount) {
                arr.removeAt(0)
            }
            println("Start - ")
            val encoded = GsonBuilder().serializeNulls().create().toJson(arr)

            println("END - ")
            // The key joins the enum name, so SALE stores under "SALE_search_history".
            AppPreferences.putString(appication.name + "_search_history", encoded)
            println("[$CLASS_NAME] $key add (revOrder): ${this.toRevString()}")

        }
    }

    /**
     * Joins with " // " instead of the default ",".
     */
    override fun toRevString(): String {
        return defaultsKey.toRevString(" // ")
    }
}
