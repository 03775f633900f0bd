/*
 * Holds a list of string pairs in LiveData so each observer sharing this ViewModel sees the latest
 * selection.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.Pair

class SharedViewModel : ViewModel() {
    val selected = MutableLiveData<List<Pair<String, String>>>()

    fun select(item: List<Pair<String, String>>) {
        // Setting value must happen on the main thread, and it replaces the whole list for every
        // observer.
        selected.value = item
    }
}
