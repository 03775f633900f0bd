/*
 * Callbacks a menu makes to its host for chosen criteria, location with zoom, popup visibility,
 * main type and finished loading. skipRefreshUI defaults to true.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

interface PropertyMapSearchMenuViewControllerDelegate
{
    fun didSelectMenuCriteria(menuCriteria: List<Pair<String,String>>, skipRefreshUI: Boolean = true)

    fun didSelectLocation(location: String, zoomLevel: Float)
    fun isShowPopupWindow(isShow:Boolean)
    fun didSelectType(mainType: String)
    fun didLoadMenuData()
}
