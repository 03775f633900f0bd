/*
 * Declares the callbacks through which a list data model reports loaded listing items, a floor
 * unit, or a failed server request with its error and navigation target to its listener.
 */
package com.torsavio.hse28_2.estate.model

import app.search.AppNavigation
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.FloorUnit
import com.torsavio.hse28_2.estate.model.Estate.Detail.Item
import com.torsavio.hse28_2.estate.model.Estate.Detail.MenuBtn
import org.json.JSONObject

interface EstateTransListDataModelDelegate {
    /**
     * Every parameter but data and isRefresh has a default of null, so callers can pass only the
     * items and the refresh flag.
     */
    fun didRecieveDataUpdate(data: List<Item>?, listingPaginator: JSONObject? = null, searchBtn: MenuBtn?= null, isRefresh: Boolean, title: String? = null, desc: String? = null)

    fun didRecieveDataUpdate(data: FloorUnit?, isRefresh: Boolean)

    fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?)
}
