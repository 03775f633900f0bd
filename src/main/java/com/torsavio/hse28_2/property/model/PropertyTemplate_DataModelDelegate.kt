package com.torsavio.hse28_2.property.model

import app.search.AppNavigation

/**
 * Receives the outcome of template requests on the main dispatcher: a message with the refreshed
 * template list, or an error with optional navigation.
 */
interface PropertyTemplate_DataModelDelegate {
    fun didDeleteTemplate(result: String?, formTemplates: List<PropertyFormTemplates>)
    fun didSaveTemplate(result: String?, formTemplates: MutableList<PropertyFormTemplates>)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal : Boolean, redirectTo: AppNavigation?, dismissVCOnCancel : Boolean?)
}
