/*
 * Puts the contact telephone number into the help text string on the controller's help view. If
 * that view is null, nothing happens.
 */
package com.torsavio.hse28_2.member.ViewController

import hk.com.squarefoot.app.R

class ShoppingCartHelpTextTask  constructor(private val controller: ShoppingCartViewController) {
    fun run() {
        controller.getHelpTextView()?.apply {
            val tel = controller.getContactInfo()?.getTel()
            this.text = controller.getString(R.string.shopping_cart_help, tel)
        }
    }
}
