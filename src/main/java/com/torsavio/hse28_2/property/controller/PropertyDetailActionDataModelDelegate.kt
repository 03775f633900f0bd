/*
 * Receives PropertyDetailActionDataModel's results: the contacts from a counted action, or null
 * when none came back, and error details on failure.
 */
package com.torsavio.hse28_2.property.controller

import com.torsavio.hse28_2.property.model.propertyListItem.Contact

interface PropertyDetailActionDataModelDelegate {
    fun didIncrementCounter(contacts: List<Contact>? = null)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
