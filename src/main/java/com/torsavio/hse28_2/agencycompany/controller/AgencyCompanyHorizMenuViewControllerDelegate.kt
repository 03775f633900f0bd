/*
 * Interface a horizontal menu controller calls to report chosen criteria as key-value pairs, popup
 * visibility and loaded menu data; skipRefreshUI defaults to true and every load argument is
 * optional.
 */
package com.torsavio.hse28_2.agencycompany.controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import app.menu.Btn2

interface AgencyCompanyHorizMenuViewControllerDelegate {
    fun didSelectMenuCriteria(
        menuCriteria: List<Pair<String, String>>,
        skipRefreshUI: Boolean = true
    )

    fun isShowPopupWindow(isShow: Boolean)
    fun didLoadMenuData(
        menuCriteria: List<Pair<String, String>>? = null,
        sortItem: FilterItem? = null,
        menuKeyList: List<String>? = null,
        customBtns: List<Btn2>? = null
    )
}
