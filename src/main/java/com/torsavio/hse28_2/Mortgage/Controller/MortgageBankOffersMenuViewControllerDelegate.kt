/*
 * Declares three menu callbacks: a criteria selection with a skip-refresh flag that defaults to
 * true, loaded criteria and key lists that both default to null, and popup visibility.
 */
package com.torsavio.hse28_2.Mortgage.Controller

interface MortgageBankOffersMenuViewControllerDelegate {
    fun didSelectMenuCriteria(menuCriteria: List<Pair<String, String>>, skipRefreshUI: Boolean = true)
    fun didLoadMenuData(menuCriteria: List<Pair<String, String>>? = null, menuKeyList: List<String>? = null)
    fun isShowPopupWindow(isShow: Boolean)
}
