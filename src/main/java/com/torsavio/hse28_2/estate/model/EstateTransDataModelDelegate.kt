/*
 * Callbacks from EstateTransDataModel deliver a parsed Transtion with its request tag, a
 * FloorUnit, or a failure whose redirect is already parsed into AppNavigation.
 */
package com.torsavio.hse28_2.estate.model

import app.search.AppNavigation
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.FloorUnit
import com.torsavio.hse28_2.estate.model.Estate.transtion.Transtion

internal interface EstateTransDataModelDelegate {
    fun didRecieveDataUpdate(transtion: Transtion?, tagName: String)
    fun didFloorUnitRecieveDataUpdate(floorUnit: FloorUnit?)
    fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    )
}
