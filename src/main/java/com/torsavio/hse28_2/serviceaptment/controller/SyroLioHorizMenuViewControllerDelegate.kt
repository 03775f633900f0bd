/*
 * Callbacks through which a horizontal menu reports loaded data, chosen filter criteria, sort
 * items and popup visibility back to its listener.
 */
package com.torsavio.hse28_2.serviceaptment.controller

import app.menu.Btn2
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface SyroLioHorizMenuViewControllerDelegate {
    fun didRefreshList()
    /**
     * Every argument is optional and defaults to null, so an implementer must handle any subset
     * being absent.
     */
    fun didLoadMenuData(menuCriteria: List<Pair<String, String>>? = null, sortItem: FilterItem? = null, menuKeyList: List<String>? = null, customBtns: List<Btn2>? = null)
    fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean = true)
    fun isShowPopupWindow(isShow: Boolean)
    fun didGetSortItem(sortItem: FilterItem)
}
