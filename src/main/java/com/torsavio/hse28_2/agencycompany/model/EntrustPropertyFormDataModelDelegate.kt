/*
 * Callbacks for the form model: a success message or a request error.
 */
package com.torsavio.hse28_2.agencycompany.model

interface EntrustPropertyFormDataModelDelegate {
    public fun didSubmit(msg: String)
    public fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
