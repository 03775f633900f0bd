/*
 * Scrolls the detail list to the payment-bonuses item when tapped. It looks up that item's
 * position from the TAG enum's ordinal and hands it to the adapter's delegate; with no delegate
 * set the tap does nothing.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController

// Scroll to payment section listener
internal class ScrollToPaymentListener(
    private val adapter: NewPropertiesDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.delegate?.didScrollToPositionItem(
            adapter.findItemPosition(NewHomesDetailViewController.TAG.PaymentBonuses.ordinal)
        )
    }
}
