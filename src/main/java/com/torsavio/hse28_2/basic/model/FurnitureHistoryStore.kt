/*
 * Holds the visited-furniture history list, filled by loadHistory under the key
 * "furniture_visited" each time an instance is built with the default argument; loadSaved simply
 * builds one that way.
 */
package com.torsavio.hse28_2.basic.model

import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.loadHistory
import kotlin.jvm.JvmStatic

data class FurnitureHistoryStore(
    val furnitureVisited: List<HistoryItem>? = loadVisited()
) {

    /**
     * Prints only the list, under its own label instead of the data class's default one.
     */
    override fun toString(): String {
        return "furnitureStored(furnitureVisited=$furnitureVisited)"
    }

    companion object {
        @JvmStatic
        fun loadSaved(): FurnitureHistoryStore {
            return FurnitureHistoryStore()
        }

        private fun loadVisited(): List<HistoryItem>? = loadHistory("furniture_visited")
    }
}
