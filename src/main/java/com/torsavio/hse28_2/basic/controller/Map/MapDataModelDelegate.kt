/*
 * Callback contract through which map data loading reports menu data, failures with display and
 * navigation flags, and nearby search results in two shapes.
 */
package com.torsavio.hse28_2.basic.controller.Map

import app.menu.MenuFieldsItem
import nearby.MapItem
import nearby.NearbyItemsResult

interface MapDataModelDelegate {
    fun didRecieveDataUpdate(menuData: List<MenuFieldsItem>? = null)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    fun didNearBySearch(nearByItems: Map<String, List<MapItem>>)
    fun didNearBySearch(nearByItems: NearbyItemsResult?)
}
