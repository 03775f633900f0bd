/*
 * Callbacks for a property detail load: a SearchRender on success, or an error with a raw redirect
 * string.
 */
package com.torsavio.hse28_2.property.model

import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender

interface PropertyDetailDataModelDelegate {
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    fun didRecieveDataUpdate(searchRender: SearchRender?)
}
