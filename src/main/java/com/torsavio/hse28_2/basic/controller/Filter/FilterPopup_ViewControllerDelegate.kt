/*
 * Callbacks from a filter popup: a chosen filter with optional extra pairs, several more filters,
 * a chosen position, and whether its menu shows.
 */
package com.torsavio.hse28_2.basic.controller.Filter

interface FilterPopup_ViewControllerDelegate {
    fun didSelectFilter(filter: Pair<String, String>, popularEstatefilter: Pair<String, String>? = null , districtIdsFilter: Pair<String, String>? = null, isByText : Boolean = false)
    fun didSelectMoreFilter(filterList: List<Pair<String, String>>)
    fun didSelectPosition(position: Int)
    fun didShowPopupMenu(isShow: Boolean)
}
