/*
 * Callbacks for payment screens: PayPal completion, Braintree token, invoice creation, payment
 * history, order deletion, and errors tagged with a PaymentHistoryDataModel.TAG.
 */
package com.torsavio.hse28_2.member.Model

import app.billing.PaymentHistory
import app.purchase.Order

interface PaymentHistoryDataModelDelegate {
    fun didDoneByPaypalPayment()
    fun didGetBraintreeToken(token: String?)
    fun didMakeInvoice(order: Order?)
    fun didPaymentHistory(paymentHistory: PaymentHistory?)
    fun didDeleteOrderByID(result: String, result_error_msg: String, orderId: String?)
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: PaymentHistoryDataModel.TAG?
    )
}
