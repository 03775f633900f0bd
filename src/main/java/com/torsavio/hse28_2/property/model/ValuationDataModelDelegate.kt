/*
 * Callbacks from ValuationDataModel: the decoded Valuation, which may be null, or an error with an
 * optional parsed redirect.
 */
package com.torsavio.hse28_2.property.model

import app.search.AppNavigation
import app.valuation.Valuation

interface ValuationDataModelDelegate {
    fun didRecieveDataUpdate(valution: Valuation?)
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String, fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    )
}
