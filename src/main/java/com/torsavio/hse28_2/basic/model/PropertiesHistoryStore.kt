/*
 * Holds the visited-properties history fetched via loadHistory under "newProperties_visited",
 * giving a data class whose toString uses its own prefix instead of the class name.
 */
package com.torsavio.hse28_2.basic.model

import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.loadHistory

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

        private fun loadItems(): MutableList<HistoryItem>? = loadHistory("newProperties_visited")
    }

}
