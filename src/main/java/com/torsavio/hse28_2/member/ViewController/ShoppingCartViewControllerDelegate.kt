/*
 * Defines a callback that receives the shopping cart's order count.
 */
package com.torsavio.hse28_2.member.ViewController

interface ShoppingCartViewControllerDelegate {
    fun didShoppingCart(orderCount: Int)
}
