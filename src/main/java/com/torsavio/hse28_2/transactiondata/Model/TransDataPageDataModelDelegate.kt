/*
 * Callbacks for a page data model: failures carry an AppNavigation target rather than a string,
 * and updates carry a TransactionDataList with its page.
 */
package com.torsavio.hse28_2.transactiondata.Model

import app.search.AppNavigation
import app.report.TransactionDataList

interface TransDataPageDataModelDelegate {
    // delegate function
    fun didSvrReqFailWithError(errorCode : String?, errorMsg : String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel : Boolean?)
    fun didRecieveDataUpdate(data: TransactionDataList?, page: String?)
}
