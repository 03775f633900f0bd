/*
 * Wraps fetching one product by id from the controller as a suspendable call.
 */
package com.torsavio.hse28_2.member.ViewController

class PurchaseProductCoroutine (private val controller: PurchaseGarvinexViewController, private val productId: String) {
    suspend fun run() {
        controller.fetchProduct(productId)
    }
}
