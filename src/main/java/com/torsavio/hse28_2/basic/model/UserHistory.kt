package com.torsavio.hse28_2.basic.model

import com.torsavio.hse28_2.UserDefaults.HistoryItem

class UserHistory {
    companion object {
        fun getSearchHistory():List<HistoryItem>? {
            val history = FurnitureHistoryStore.instance().furnitureVisited
            // Each call returns a new list, so changing it does not change the store; a null store
            // list gives null.
            return history?.toMutableList()
        }
        fun getFavoriteHistory():List<HistoryItem>? {
            val history = PropertiesHistoryStore.instance().items
            return history?.toMutableList()
        }
        fun getViewHistory():List<HistoryItem>? {
            val history = NewsHistoryStore.instance().items
            return history?.toMutableList()
        }
        fun getPriceHistory():List<HistoryItem>? {
            val history = SyroLioHistoryStore.instance().items
            return history?.toMutableList()
        }
    }
}
