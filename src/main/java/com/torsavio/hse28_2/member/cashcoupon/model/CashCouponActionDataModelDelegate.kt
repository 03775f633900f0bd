/*
 * Callbacks through which CashCouponActionDataModel reports a finished transfer or cancellation,
 * or a failure tagged with its request.
 */
package com.torsavio.hse28_2.member.cashcoupon.model

import app.search.AppNavigation

interface CashCouponActionDataModelDelegate {
    fun didTransferCashCoupon(msg: String)
    fun didDownloadCSV()
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: CashCouponActionDataModel.TAG?
    )
}
