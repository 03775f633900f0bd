/*
 * Callbacks through which a map search menu hands its results and state back to the screen that
 * hosts it: fetched properties, a place and zoom to move the map to, chosen sort and criteria,
 * loaded menu data and popup visibility.
 */
package com.torsavio.hse28_2.propertymapsearchwayz.controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import app.menu.MenuData

interface PropertyMapStandardMenuViewControllerDelegate {
    fun didGetNewProperties(data: List<Any?>?, menuKeyList: List<String?>?)
    fun didSelectLocation(location: String, zoomLevel: Float)
    fun didGetSortItem(sortItem: FilterItem)
    fun didLoadMenuData(menuCriteria: List<Pair<String, String>?>?, sortItem: FilterItem?, menuKeyList: List<String?>?, data: MenuData?)
    fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String?>>, skipRefreshUI: Boolean)
    fun didRefreshByType(isOffice: Boolean)
    fun isShowPopupWindow(isShow: Boolean)
}
