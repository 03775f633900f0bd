/*
 * Callbacks through which a horizontal menu controller reports popup visibility, loaded menu data,
 * selected criteria and the chosen sort item. Default arguments let callers omit parts.
 */
package com.torsavio.hse28_2.epi.controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import kotlin.Pair

interface LatestTransHorizMenuViewControllerDelegate {

    fun isShowPopupWindow(isShow : Boolean)
    fun didLoadMenuData(menuCriteria : List<Pair<String, String>>? = null ,
                        sortItem : FilterItem? = null ,
                        menuKeyList : List<String>? = null)
    fun didSelectMenuCriteria(menuCriteria:List<Pair<String,String>> ,
                              skipRefreshUI:Boolean = true)
    fun didGetSortItem(sortItem:FilterItem)
}
