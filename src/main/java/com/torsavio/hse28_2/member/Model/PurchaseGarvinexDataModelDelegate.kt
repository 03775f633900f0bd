/*
 * Callbacks through which PurchaseGarvinexDataModel reports each server reply on the main
 * dispatcher, including failures and unknown actions.
 */
package com.torsavio.hse28_2.member.Model

import payment.Garvinex

interface PurchaseGarvinexDataModelDelegate {
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?, tag: ShoppingCartDataModel.TAG?)
    fun didGarvinexDetails(garvinex: Garvinex?)
    fun didMakePaymentForGooglePay()
    fun didAddGarvinexPurchaseToCart(result:String?)
}
