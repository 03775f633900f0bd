/*
 * Callback interface for a menu screen to report popup visibility, chosen criteria and a sort
 * item.
 */
package com.torsavio.hse28_2.serviceapartment.View

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface SyroLioMenu_ViewControllerDelegate {
    fun isShowPopupWindow(isShow: Boolean)
    /**
     * Each criterion arrives as a pair of two strings, in a mutable list.
     */
    fun didSelectMenuCriteria(menuCriteria: MutableList<Pair<String, String>>)
    fun didGetSortItem(sortItem: FilterItem)
}
