/*
 * Declares the callbacks a detail adapter delegate receives: counting an action with key/value
 * data, refreshing or scrolling to items, and receiving percentage data.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModel

interface NewPropertiesDetailAdapterDelegate {
    fun IncrementCounter(action: NewPropertiesDetailActionDataModel.ACTION, data: List<Pair<String, String>>)

    fun didRefreshPositionItem(tag: Int)

    fun didScrollToPositionItem(position: Int)

    fun didGetPercentage(data: List<Pair<String, String>>)

}
