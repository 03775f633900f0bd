/*
 * Defines the callbacks that MortgageCalculatorDataModel uses to report a failure, a raw webView
 * string or a parsed Mortgage.
 */
package com.torsavio.hse28_2.Mortgage.Model

import mortgage.Mortgage

interface MortgageCalculatorDataModelDelegate {
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
    fun didRecieveQuestion(result: String)
    fun didRecieveDataUpdate(mortgage: Mortgage?)
}
