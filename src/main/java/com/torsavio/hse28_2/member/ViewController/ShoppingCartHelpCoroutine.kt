/*
 * Fills the cart help view with its text, formatted with the contact telephone; a missing contact
 * passes null.
 */
package com.torsavio.hse28_2.member.ViewController

import hk.com.squarefoot.app.R

class ShoppingCartHelpCoroutine(private val controller: PurchaseGarvinexViewController) {
    suspend fun run() {
        controller.cartHelpView?.text = controller.getString(R.string.shopping_cart_help, controller.contactInfo?.getTel())
    }
}
