/*
 * Callback contract for a menu data model: it has a success callback with an optional
 * MenuFieldList, an overload taking four label/list pairs, and an error callback with the same
 * parameters as the server-request failure.
 */
package com.torsavio.hse28_2.newproperties.Model

import app.menu.MenuFieldList

interface NewPropertiesMenuDataModelDelegate {
    fun didRecieveDataUpdate(menuFields: MenuFieldList? = null): Unit

    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ): Unit

    fun didRecieveDataUpdate(
        menu_district_data: kotlin.Pair<String, List<Any>>,
        menu_developer_data: kotlin.Pair<String, List<Any>>,
        menu_price_data: kotlin.Pair<String, List<Any>>,
        menu_permit_year_data: kotlin.Pair<String, List<Any>>
    ): Unit
}
