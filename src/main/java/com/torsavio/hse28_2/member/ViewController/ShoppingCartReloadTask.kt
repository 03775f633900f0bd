/*
 * A suspending wrapper that asks the controller to reload purchases.
 */
package com.torsavio.hse28_2.member.ViewController

class ShoppingCartReloadTask  constructor(private val controller: ShoppingCartViewController) {
    suspend fun run() {
        controller.reloadPurchases()
    }
}
