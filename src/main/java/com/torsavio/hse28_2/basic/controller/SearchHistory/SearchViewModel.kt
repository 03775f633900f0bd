package com.torsavio.hse28_2.basic.controller.SearchHistory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class SearchViewModel : ViewModel() {
    var itemsLive: MutableLiveData<List<Any>> = MutableLiveData()

    fun getItemsLiveList(): MutableLiveData<List<Any>> = itemsLive

    fun setItemsLiveList(items: List<Any>?) {
        // Updates the existing live data object, so current observers get this list.
        itemsLive.value = items
    }
}
