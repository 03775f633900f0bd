package com.torsavio.hse28_2.basic.controller.List

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

open class Base_ViewModel : ViewModel() {

    var itemsLive: MutableLiveData<List<Any>> = MutableLiveData()
    open fun getItemsLiveList(): MutableLiveData<List<Any>> {
        return itemsLive
    }

    /**
     * This swaps in a new holder instead of updating the old one, so observers attached to the
     * earlier itemsLive stop getting values.
     */
    open fun setItemsLiveList(items: List<Any>?) {
        val liveData = MutableLiveData<List<Any>>()
        liveData.value = items
        itemsLive = liveData
    }

}
