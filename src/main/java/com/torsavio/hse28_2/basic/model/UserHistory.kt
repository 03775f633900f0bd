/*
 * Static accessors, each loading a different history store on every call and returning a new
 * mutable copy of its visited list, or null when that list is null, so callers can add or remove
 * entries without altering the stored list itself.
 */
package com.torsavio.hse28_2.basic.model

import com.torsavio.hse28_2.UserDefaults.HistoryItem

class UserHistory {
    companion object {
        fun getSearchHistory():List<HistoryItem>? {
            val history = FurnitureHistoryStore.loadSaved().furnitureVisited
            return history?.toMutableList()
        }
        fun getFavoriteHistory():List<HistoryItem>? {
            val history = PropertiesHistoryStore.load().newPropertiesVisited
            return history?.toMutableList()
        }
        fun getViewHistory():List<HistoryItem>? {
            val history = NewsHistoryStore.load().newsVisited
            return history?.toMutableList()
        }
        fun getPriceHistory():List<HistoryItem>? {
            val history = SyroLioHistoryStore.load().syroLioVisited
            return history?.toMutableList()
        }
    }
}
