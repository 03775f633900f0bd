/*
 * Callback contract for a horizontal filter menu: it reports loaded menu data, the criteria the
 * user selected, and when the menu's popup window is shown or hidden.
 */
package com.torsavio.hse28_2.schoolnet.controller

import app.menu.Btn2
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import kotlin.Pair

interface SchoolnetHorizMenuViewControllerDelegate {
    /**
     * Every argument defaults to null, so a caller passes only the parts of the menu data it has.
     */
    fun didLoadMenuData(
        menuCriteria: List<Pair<String, String>>? = null,
        sortItem: FilterItem? = null,
        menuKeyList: List<String>? = null,
        customBtns: List<Btn2>? = null
    )

    fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean = true)

    fun isShowPopupWindow(isShow: Boolean)
}
