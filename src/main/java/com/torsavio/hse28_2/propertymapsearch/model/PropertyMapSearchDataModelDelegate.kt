/*
 * Receives PropertyMapSearchDataModel results: a MapResult for requestDataNew replies, a
 * PropertyItem list for findNewProperty replies, and errors with a parsed navigation target.
 */
package com.torsavio.hse28_2.propertymapsearch.model

import app.map.model.MapResult
import app.search.AppNavigation
import listing.model.PropertyItem

/**
 * Receives results and errors from [PropertyMapSearchDataModel]
 */

interface PropertyMapSearchDataModelDelegate {
    fun didRecieveDataUpdate(data:MapResult?)
    fun didRecieveDataUpdate(data:List<PropertyItem>?)
    fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?)
}
