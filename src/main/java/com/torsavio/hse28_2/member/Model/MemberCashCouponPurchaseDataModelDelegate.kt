/*
 * Receives results from MemberCashCouponPurchaseDataModel: a coupon that may be null, a
 * payload-free purchase confirmation, or an error with its details.
 */
package com.torsavio.hse28_2.member.Model

import app.model.CashCoupon

interface MemberCashCouponPurchaseDataModelDelegate {

    fun didRecieveDataUpdate(
        cashCoupon: CashCoupon?
    )

    fun didCashCouponPurchase()

    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
