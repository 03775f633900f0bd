/*
 * Callbacks that a property list adapter makes to its owner to refresh, reset and report loads.
 */
package com.torsavio.hse28_2.property.adapter

import android.widget.CheckBox

interface PropertyListAdapterDelegate{
    fun refreshData()
    fun resetData()
    fun didLoadListData()
    fun didLoadLeaflets(leafletIDs: MutableMap<String, Pair<Int, CheckBox>>)
}
