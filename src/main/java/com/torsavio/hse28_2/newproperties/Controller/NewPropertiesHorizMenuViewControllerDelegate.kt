/*
 * Callbacks from a horizontal menu: popup visibility, chosen criteria as key-value pairs, and the
 * chosen sort item.
 */
package com.torsavio.hse28_2.newproperties.Controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface NewPropertiesHorizMenuViewControllerDelegate {
    fun isShowPopupWindow(isShow: Boolean)
    fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>)
    fun didGetSortItem(sortItem: FilterItem)
}
