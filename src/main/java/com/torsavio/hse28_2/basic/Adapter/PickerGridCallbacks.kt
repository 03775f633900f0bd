/*
 * Declares a generic click callback whose one method receives a PickerGridAdapter.TYPE value.
 */
package com.torsavio.hse28_2.basic.Adapter

interface PickerGridCallbacks<T> {
    fun onItemClick (type : PickerGridAdapter.TYPE)
}
