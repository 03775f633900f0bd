/*
 * Holds the visited history stored under the "syroLio_visited" key, read through loadHistory when
 * no list is passed in; load() is the static entry point.
 */
package com.torsavio.hse28_2.basic.model

import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.loadHistory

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

        private fun loadItems(): MutableList<HistoryItem>? = loadHistory("syroLio_visited")
    }

}
