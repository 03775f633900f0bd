/*
 * Defines the callbacks a data model uses to report a failure, with its fatal and redirect
 * details, or a loaded MortgageUsefulForm.
 */
package com.torsavio.hse28_2.Mortgage.Model

import mortgage.MortgageUsefulForm

interface MortgageUsefulFormDataModelDelegate {
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )

    fun didRecieveDataUpdate(usefulForm: MortgageUsefulForm?)
}
