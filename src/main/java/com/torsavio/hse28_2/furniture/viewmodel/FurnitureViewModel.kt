package com.torsavio.hse28_2.furniture.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class FurnitureViewModel() : ViewModel() {
	/**
	 * Holds the mixed list of rows shown by the furniture list.
	 */
	var itemsLive : MutableLiveData<List<Any>?> = MutableLiveData()

	fun getItemsLiveList(): MutableLiveData<List<Any>?> {
		return itemsLive
	}

	// Updates the live data holder, so current observers get the given items
	fun setItemsLiveList(items: List<Any>?) {
		itemsLive.value = items
	}
}
