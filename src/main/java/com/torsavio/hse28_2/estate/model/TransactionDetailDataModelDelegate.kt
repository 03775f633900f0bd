/*
 * Callbacks for a transaction detail request, carrying either the parsed detail, which may be
 * null, or the server request's error fields.
 */
package com.torsavio.hse28_2.estate.model

import com.torsavio.hse28_2.estate.model.transactionDetail.TransactionsDetail

interface TransactionDetailDataModelDelegate {
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )

    fun didRecieveDataUpdate(transactionsDetail: TransactionsDetail? = null)
}
