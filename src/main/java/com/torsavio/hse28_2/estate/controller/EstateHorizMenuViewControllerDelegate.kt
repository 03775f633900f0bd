/*
 * Callbacks for a horizontal menu: the chosen sort item, selected criteria as key/value pairs,
 * loaded menu data with all arguments optional, and popup visibility.
 */
package com.torsavio.hse28_2.estate.controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface EstateHorizMenuViewControllerDelegate {
    fun didGetSortItem(sortItem: FilterItem)
    fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean = true)
    fun didLoadMenuData(menuCriteria: List<Pair<String, String>>? = null,
                        sortItem: FilterItem? = null,
                        menuKeyList: List<String>? = null)

    fun isShowPopupWindow(isShow: Boolean)
}
