/*
 * Callbacks for results of order lookup, coupon use or reset, order deletion, Google Pay, PayPal,
 * invoice and Braintree token requests. Failures carry a ShoppingCartDataModel.TAG that identifies
 * which request failed.
 */
package com.torsavio.hse28_2.member.Model

import app.purchase.Order

interface ShoppingCartDataModelDelegate {
    fun didGetOrderDetails(results: Order?)
    fun didResetUseCoupon()
    fun didDeleteOrderByID(result: String, result_error_msg: String, orderId: String?)
    fun didMakePaymentForGooglePay()
    fun didMakeInvoice(data: Order?)
    fun didDoneByUseCoupon(msg: String, result: String)
    fun didDoneByPaypalPayment()
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: ShoppingCartDataModel.TAG?
    )
    fun didGetBraintreeToken(token: String?)
}
