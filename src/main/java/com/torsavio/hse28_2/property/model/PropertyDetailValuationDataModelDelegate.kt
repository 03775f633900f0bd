/*
 * Callbacks for a property valuation request: a DetailValuationResult on success, or an error
 * whose redirect stays an unparsed string.
 */
package com.torsavio.hse28_2.property.model

import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailValuationResult

interface PropertyDetailValuationDataModelDelegate {
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    fun didRecieveDataUpdate(valuationResult: DetailValuationResult?)
}
