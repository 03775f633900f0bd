/*
 * Callbacks that LAFormDataModel fires with request results: a parsed form, raw form JSON, a
 * sample lease note and link, a submit message, or an error carrying the request tag.
 */
package com.torsavio.hse28_2.member.listingAuthorization.model

import app.form3.FormResult
import app.search.AppNavigation
import org.json.JSONObject

interface LAFormDataModelDelegate {
    fun didLoadForm(loadFormResult: FormResult?)
    fun didLoadFormJson(loadFormResultJson: JSONObject?)
    fun didRequestFormFormat(sampleLeaseNote: String?,sampleLeaseUrl:String?)
    fun didSubmit(msg: String)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: LAFormDataModel.TAG?)
}
