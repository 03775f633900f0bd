/*
 * Same callbacks as the horizontal menu delegate, except that didLoadMenuData takes no arguments.
 */
package com.torsavio.hse28_2.property.controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface PropertyMenuViewControllerDelegate {

    fun isShowPopupWindow(isShow: Boolean)

    fun didGetSortItem(sortItem : FilterItem)

    /**
     * Callers that omit skipRefreshUI pass true.
     */
    fun didSelectMenuCriteria(menuCriteria : List<Pair<String, String>>, skipRefreshUI : Boolean = true)

    fun didLoadMenuData()
}
