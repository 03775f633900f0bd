/*
 * Loads saved search history entries as name/value pairs and hands them to the list delegate.
 * requestData builds a SearchHistory from the keys given at construction, reads it on an IO
 * coroutine and posts the pairs back on the main thread. clearHistoryItems empties those keys, so
 * the next request builds its SearchHistory from an empty key list.
 */
package com.torsavio.hse28_2.basic.controller.SearchHistory

import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.SearchHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listing2.ListRequestState

class SearchHistoryDataModel(
    private var defaultsKeys: List<HistoryItem>?,
    private var application: History.APPLICATION
) : ListRequestState() {

    fun clearHistoryItems() { defaultsKeys = emptyList() }

    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?
    ) {
        running_lock = true
        val dataList = ArrayList<Pair<String, String>>()

        // Each load sets nextPage to empty, so a later non-refresh request returns here, while a
        // refresh always reloads.
        if (!isRefresh && nextPage == "") return

        CoroutineScope(Dispatchers.IO).launch {
            nextPage = ""
            val historical = if ((defaultsKeys?.size ?: 0) > 0) {
                SearchHistory(defaultsKeys, application)
            } else {
                SearchHistory(arrayListOf(), application)
            }
            // Entries are sent in the reverse of the order that sharedInstance returns them.
            val items: Iterable<HistoryItem> = historical.sharedInstance().reversed()
            for (item in items) {
                dataList.add(Pair(item.name, item.value))
            }

            withContext(Dispatchers.Main) {
                // The pairs are posted on the main thread so the delegate can update views; the
                // other two arguments are always null here.
                delegate?.didRecieveDataUpdate(dataList, null, null)
            }
        }
    }
}
