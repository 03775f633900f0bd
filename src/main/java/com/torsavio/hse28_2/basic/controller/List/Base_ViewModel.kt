package com.torsavio.hse28_2.basic.controller.List

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

open class Base_ViewModel : ViewModel() {

    var itemsLive: MutableLiveData<List<Any>> = MutableLiveData()
    open fun getItemsLiveList(): MutableLiveData<List<Any>> {
        return itemsLive
    }

    /**
     * This updates the existing holder, so observers attached to itemsLive
     * receive the new values.
     */
    open fun setItemsLiveList(items: List<Any>?) {
        itemsLive.value = items
    }

}
