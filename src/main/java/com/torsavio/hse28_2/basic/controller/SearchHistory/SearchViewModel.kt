package com.torsavio.hse28_2.basic.controller.SearchHistory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class SearchViewModel : ViewModel() {
    var itemsLive: MutableLiveData<List<Any>> = MutableLiveData()

    fun getItemsLiveList(): MutableLiveData<List<Any>> = itemsLive

    fun setItemsLiveList(items: List<Any>?) {
        // Swaps in a new live data object, so observers of the old one will not get this list.
        itemsLive = MutableLiveData<List<Any>>().apply { value = items }
    }
}
