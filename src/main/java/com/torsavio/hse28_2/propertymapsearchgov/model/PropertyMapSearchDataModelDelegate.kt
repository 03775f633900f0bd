/*
 * Callback contract for delivering results: didRecieveDataUpdate is overloaded for a nullable
 * MapResult or a nullable PropertyItem list, and didSvrReqFailWithError reports request failures.
 */
package com.torsavio.hse28_2.propertymapsearchgov.model

import app.map.model.MapResult
import app.search.AppNavigation
import listing.model.PropertyItem

interface PropertyMapSearchDataModelDelegate {
    /**
     * Both overloads take nullable arguments, so a bare null argument is ambiguous and must be
     * typed.
     */
    fun didRecieveDataUpdate(data: MapResult?)
    fun didRecieveDataUpdate(data: List<PropertyItem>?)
    fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) // when something is wrong
}
