/*
 * A suspending wrapper that passes one product ID to the controller's updateProduct.
 */
package com.torsavio.hse28_2.member.ViewController

class ShoppingCartProductUpdateTask  constructor(private val controller: ShoppingCartViewController, private val productID: String) {
    suspend fun run() {
        controller.updateProduct(productID)
    }
}
