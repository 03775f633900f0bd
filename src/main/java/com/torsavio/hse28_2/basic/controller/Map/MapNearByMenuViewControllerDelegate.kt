/*
 * Callback contract through which the nearby menu reports loaded criteria, sort item, keys and
 * custom buttons, a chosen criteria list, list refreshes, and popup visibility.
 */
package com.torsavio.hse28_2.basic.controller.Map

import app.menu.Btn2
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface MapNearByMenuViewControllerDelegate {
    fun didLoadMenuData(menuCriteria: List<Pair<String, String>>? = null, sortItem: FilterItem? = null, menuKeyList: List<String>? = null, customBtns: List<Btn2>? = null )
    fun didSelectMenuCriteria( menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean = true )
    fun didGetSortItem( sortItem: FilterItem )
    fun didRefreshList()
    fun isShowPopupWindow(isShow: Boolean)
}
