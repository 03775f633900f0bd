/*
 * Declares the menu callbacks: a chosen sort item, selected key-value criteria, and showing or
 * hiding the popup.
 */
package com.torsavio.hse28_2.furniture.Controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface FurnitureMenu_ViewControllerDelegate{
    fun didGetSortItem(sortItem: FilterItem)
    fun didSelectMenuCriteria(menuCriteria:List< Pair<String, String>>)
    fun isShowPopupWindow(isShow: Boolean)
}
