/*
 * Declares the menu callbacks: a failure report, delivery of parsed MenuData that defaults to
 * null, and an overload taking district, developer, price and permit-year pairs.
 */
package com.torsavio.hse28_2.simple.model

import app.menu.MenuData

interface SimpleMenuDataModelDelegate {
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )

    fun didRecieveDataUpdate(menuData: MenuData? = null)

    fun didRecieveDataUpdate(
        menu_district_data: Pair<String, List<Any?>>,
        menu_developer_data: Pair<String, List<Any?>>,
        menu_price_data: Pair<String, List<Any?>>,
        menu_permit_year_data: Pair<String, List<Any?>>
    )
}
