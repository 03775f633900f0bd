/*
 * Handles Play Billing connection events for the shopping cart. A successful setup reloads
 * purchases on an IO coroutine.
 */
package com.torsavio.hse28_2.member.ViewController

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShoppingCartBillingListener constructor(private val controller: ShoppingCartViewController) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            CoroutineScope(Dispatchers.IO).launch {
                controller.reloadPurchases()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // This listener is passed again, so a later successful setup reloads purchases again. If
        // the controller has no billing client, no reconnect is made.
        controller.getBillingClient()?.startConnection(this@ShoppingCartBillingListener)
    }

}
