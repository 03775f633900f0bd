/*
 * Same callback set as the horizontal menu delegate: popup visibility, criteria pairs and sort
 * item.
 */
package com.torsavio.hse28_2.newproperties.Controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface NewPropertiesMenuViewControllerDelegate {
    fun isShowPopupWindow(isShow: Boolean)
    fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>)
    fun didGetSortItem(sortItem: FilterItem)
}
