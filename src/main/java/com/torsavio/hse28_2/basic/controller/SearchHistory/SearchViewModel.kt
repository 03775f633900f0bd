package com.torsavio.hse28_2.basic.controller.SearchHistory

import androidx.lifecycle.g0_2
import androidx.lifecycle.r_2

class SearchViewModel : g0_2() {
    var itemsLive: r_2<List<Any>> = r_2()

    fun getItemsLiveList(): r_2<List<Any>> = itemsLive

    fun setItemsLiveList(items: List<Any>?) {
        // Swaps in a new live data object, so observers of the old one will not get this list.
        itemsLive = r_2<List<Any>>().apply { m(items) }
    }
}
