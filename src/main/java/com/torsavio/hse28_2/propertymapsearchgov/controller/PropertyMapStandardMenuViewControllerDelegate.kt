/*
 * Lets the map's standard menu report back to its host: loaded menu data and properties, chosen
 * criteria, sort and location, and whether its popup is open. Every parameter of the two loading
 * callbacks defaults to null, so a host must handle calls that carry nothing.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import app.map.model.MapResult
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import kotlin.Pair
import listing.model.PropertyItem

/*
* delegate: in charge of handling events from the map's menu
*/
interface PropertyMapStandardMenuViewControllerDelegate {
    fun didGetNewProperties(data: List<PropertyItem>? = null, menuKeyList: List<String>? = null)
    fun didRefreshByType(isOffice: Boolean)
    fun didLoadMenuData(menuCriteria: List<Pair<String, String>>? = null, sortItem: FilterItem? = null, menuKeyList: List<String>? = null, data: MapResult? = null)
    fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean = true)
    fun didSelectLocation(location: String, zoomLevel: Float)
    fun didGetSortItem(sortItem: FilterItem)
    fun isShowPopupWindow(isShow: Boolean)
}
