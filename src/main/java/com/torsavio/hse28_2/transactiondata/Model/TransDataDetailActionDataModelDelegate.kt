/*
 * Callbacks for a detail action model: an error report, a counter increment, and a
 * title-and-description update that does nothing unless overridden.
 */
package com.torsavio.hse28_2.transactiondata.Model

interface TransDataDetailActionDataModelDelegate {
    fun didFailWithError(errorCode : String?, errorMsg : String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel : Boolean?)
    fun didIncrementCounter()
    fun didGetTransactionTitle(title: String, desc: String) {}
}
