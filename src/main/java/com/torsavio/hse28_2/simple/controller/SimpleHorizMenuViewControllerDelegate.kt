/*
 * Callbacks a horizontal menu controller sends its host: menu data loaded, popup shown or hidden,
 * criteria chosen as string pairs, and a sort item picked.
 */
package com.torsavio.hse28_2.simple.controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

interface SimpleHorizMenuViewControllerDelegate {
    // required
    fun didLoadMenuData()

    // required
    fun isShowPopupWindow(isShow: Boolean)

    // required
    fun didSelectMenuCriteria(
        menuCriteria: MutableList<Pair<String, String>>,
        skipRefreshUI: Boolean = true,
    )

    // required
    fun didGetSortItem(sortItem: FilterItem)
}
