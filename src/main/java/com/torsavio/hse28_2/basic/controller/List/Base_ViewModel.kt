package com.torsavio.hse28_2.basic.controller.List

import androidx.lifecycle.ViewModel
import androidx.lifecycle.r_2

open class Base_ViewModel : ViewModel() {

    var itemsLive: r_2<List<Any>> = r_2()
    open fun getItemsLiveList(): r_2<List<Any>> {
        return itemsLive
    }

    /**
     * This swaps in a new holder instead of updating the old one, so observers attached to the
     * earlier itemsLive stop getting values.
     */
    open fun setItemsLiveList(items: List<Any>?) {
        val liveData = r_2<List<Any>>()
        liveData.m(items)
        itemsLive = liveData
    }

}
