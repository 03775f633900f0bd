/*
 * Reacts to the billing client's connection state for the purchase controller. A successful setup
 * reloads the plans in a main-dispatcher coroutine, and a lost connection restarts the connection
 * with this same listener.
 */
package com.torsavio.hse28_2.member.ViewController

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BillingSetupListener (private val controller: PurchaseGarvinexViewController) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            CoroutineScope(Dispatchers.Main).launch {
                controller.reloadPlans()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // Reconnecting with this listener means the next OK setup reloads the plans again; non-OK
        // setup results do nothing.
        controller.billingClient?.startConnection(this)
    }
}
