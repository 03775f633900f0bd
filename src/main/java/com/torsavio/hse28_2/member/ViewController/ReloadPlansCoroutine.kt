/*
 * Wraps the controller's plan reload as a suspendable call.
 */
package com.torsavio.hse28_2.member.ViewController

class ReloadPlansCoroutine(private val controller: PurchaseGarvinexViewController) {
    suspend fun run() {
        controller.reloadPlans()
    }
}
