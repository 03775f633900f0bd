/*
 * Callbacks for a detail model: one error report and one update carrying a TransactionDataDetail
 * and a raw agent ad group JSON object, both nullable.
 */
package com.torsavio.hse28_2.transactiondata.Model

import ui.TransactionDataDetail
import org.json.JSONObject

interface TransDataDetailDataModelDelegate {
    fun didFailWithError(errorCode : String?, errorMsg : String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel : Boolean?)
    fun didRecieveDataUpdate(detail: TransactionDataDetail?, agentAdGroup: JSONObject?)
}
