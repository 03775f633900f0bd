/*
 * Saves recently viewed ids. add drops any entry whose value is the id and appends the id with the
 * given or current time. It then trims the oldest entry past maxCount and writes the list as JSON
 * under the APPLICATION name plus "_visited".
 */
package com.torsavio.hse28_2.UserDefaults

import com.google.gson.GsonBuilder
import prefs.AppPreferences

class Visited(defaultsKey: List<HistoryItem>?, application: APPLICATION) :
    History(defaultsKey as MutableList<HistoryItem>, application) {

    val CLASS_NAME: String = "Visited"

    fun add(id: String, modifiedtime: String? = null) {
        var arr = ArrayList<HistoryItem>()
        defaultsKey.map {
            // Removing the earlier copy moves a revisited id to the newest end instead of listing
            // it twice.
            if (it.value != id) {
                arr.add(it)
            }
        }
        arr = arr.toMutableList() as ArrayList<HistoryItem>
        val modifiedtime = modifiedtime ?: System.currentTimeMillis().toString()
        arr.add(HistoryItem(id, modifiedtime))
        if (arr.count() > maxCount) {
            arr.removeAt(0)
        }
        val encoded = GsonBuilder().serializeNulls().create().toJson(arr)

        AppPreferences.putString(appication.name + "_visited", encoded)
        println("[$CLASS_NAME] $id add (revOrder): ${this.toRevString()}")
    }

    override fun toRevString(): String {
        return super.toRevString()
    }
}
