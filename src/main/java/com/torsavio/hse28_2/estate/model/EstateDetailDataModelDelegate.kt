/*
 * Receives the estate detail model's outcome: a Detail, possibly null, or error details with
 * handling hints.
 */
package com.torsavio.hse28_2.estate.model

import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail

interface EstateDetailDataModelDelegate {
    fun didRecieveDataUpdate(estatesItem: Detail?)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)

}
