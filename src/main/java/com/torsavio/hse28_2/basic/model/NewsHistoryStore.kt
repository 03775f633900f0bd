/*
 * Holds the visited-news history list fetched through loadHistory under the "news_visited" key;
 * equality and copying come from the data class.
 */
package com.torsavio.hse28_2.basic.model

import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.loadHistory

data class NewsHistoryStore(
   // Read from the saved preferences unless given
   val newsVisited: MutableList<HistoryItem>? = loadItems()
)
{
    override fun toString(): String =
        "newsStored(newsVisited=$newsVisited)"

    companion object{
        @JvmStatic
        fun load(): NewsHistoryStore = NewsHistoryStore()

        private fun loadItems(): MutableList<HistoryItem>? = loadHistory("news_visited")

    }

}
