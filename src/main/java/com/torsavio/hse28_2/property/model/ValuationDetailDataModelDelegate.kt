/*
 * Callbacks through which ValuationDetailDataModel delivers a parsed valuation, a building search
 * result, or an error, each launched on its coroutine scope.
 */
package com.torsavio.hse28_2.property.model

import app.estate.Estate
import property.detail.PropertyValue

interface ValuationDetailDataModelDelegate {
    fun didValuation(data: PropertyValue? = null)
    fun didSearchBuildingdata(data: Estate? = null)
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String? = null
    )
}
