/*
 * Callbacks a horizontal menu uses to report popup state, sort choice, selected criteria and
 * loaded data to its host.
 */
package com.torsavio.hse28_2.property.controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface PropertyHorizMenuViewControllerDelegate {
    fun isShowPopupWindow(isShow: Boolean)

    fun didGetSortItem(sortItem : FilterItem)

    fun didSelectMenuCriteria(menuCriteria : List<Pair<String,String>>, skipRefreshUI : Boolean = true)

    /**
     * Each argument defaults to null, so a caller can pass any subset.
     */
    fun didLoadMenuData(menuCriteria : List<Pair<String,String>>? = null, sortItem : FilterItem? = null, menuKeyList : List<String>? = null)
}
