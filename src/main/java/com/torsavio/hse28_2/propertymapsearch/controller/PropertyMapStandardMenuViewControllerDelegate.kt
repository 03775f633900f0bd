/*
 * Callbacks from a map menu to its host. Besides criteria, location and popup changes, it reports
 * the chosen sort item, an office or non-office refresh, and loaded menu or new-property data.
 * Every parameter of didLoadMenuData and didGetNewProperties defaults to null, so callers may pass
 * any subset.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import app.map.model.MapResult
import listing.model.PropertyItem

interface PropertyMapStandardMenuViewControllerDelegate
{
    fun didSelectMenuCriteria(menuCriteria: List<Pair<String,String>>, skipRefreshUI: Boolean = true)

    fun didSelectLocation(location: String, zoomLevel: Float)
    fun isShowPopupWindow(isShow:Boolean)
    fun didGetSortItem(sortItem: FilterItem)
    fun didLoadMenuData(menuCriteria: List<Pair<String, String>>?  = null, sortItem: FilterItem? = null, menuKeyList: List<String>?= null, data: MapResult?=null)
    fun didRefreshByType(isOffice: Boolean)
    fun didGetNewProperties(data: List<PropertyItem>? = null, menuKeyList: List<String>? = null)
}
