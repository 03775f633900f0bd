/*
 * Callbacks a map search data model sends its listener: updated results as a MapResult or a plain
 * list, or a failed request.
 */
package com.torsavio.hse28_2.propertymapsearchamap.model

import app.search.AppNavigation
import app.map.model.MapResult

interface PropertyMapSearchDataModelDelegate {
    fun didRecieveDataUpdate(data: MapResult?)
    fun didRecieveDataUpdate(data: List<Any>?)
    fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?)
}
