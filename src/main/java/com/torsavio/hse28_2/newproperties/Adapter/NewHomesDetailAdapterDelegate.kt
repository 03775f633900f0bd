/*
 * Declares the callbacks a detail-adapter delegate implements: refresh and scroll notices taking
 * an integer, two that take string-pair lists, and an enquiry tap.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailActionDataModel

interface NewHomesDetailAdapterDelegate {
    fun didRefreshPositionItem(tag: Int)
    fun didScrollToPositionItem(position: Int)
    fun didGetPercentage(data: List<Pair<String, String>>)

    fun IncrementCounter(field: NewPropertiesDetailActionDataModel.FIELD,data: List<Pair<String, String>>)
    fun didClickEquiry()
}
