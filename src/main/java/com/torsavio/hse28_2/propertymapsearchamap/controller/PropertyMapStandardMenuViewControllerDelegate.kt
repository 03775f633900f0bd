/*
 * Declares the callbacks that a standard map menu controller uses to pass the user's choices and
 * loaded data back to its owner.
 */
package com.torsavio.hse28_2.propertymapsearchamap.controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import app.map.model.MapResult

interface PropertyMapStandardMenuViewControllerDelegate {


    /**
     * skipRefreshUI defaults to true, so a call that gives only the criteria passes true.
     */
    fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean = true)
    fun didRefreshByType(isOffice: Boolean)

    /**
     * Every parameter defaults to null, so a caller may supply any subset.
     */
    fun didLoadMenuData(
        menuCriteria: List<Pair<String, String>>? = null,
        sortItem: FilterItem? = null,
        menuKeyList: List<String>? = null,
        data: MapResult? = null
    )

    fun isShowPopupWindow(isShow: Boolean)
    fun didSelectLocation(location: String, zoomLevel: Float)
    fun didGetSortItem(sortItem: FilterItem)
    fun didGetNewProperties(
        data: List<Any>? = null,
        menuKeyList: List<String>? = null
    )
}
