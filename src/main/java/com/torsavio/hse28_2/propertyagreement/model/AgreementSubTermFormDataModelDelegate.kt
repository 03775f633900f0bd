/*
 * Callbacks through which AgreementSubTermFormDataModel reports a failed or completed form
 * submission.
 */
package com.torsavio.hse28_2.propertyagreement.model

import app.search.AppNavigation

interface AgreementSubTermFormDataModelDelegate {
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: AgreementSubTermFormDataModel.TAG?,)
    fun didSubmit(msg: String)
}
