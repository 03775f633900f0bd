package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import agent.PaymentSchemesBonusValue
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragmentProgressDialog
import hk.com.squarefoot.app.R

/**
 * Toggles one payment-scheme bonus checkbox and asks the adapter to recompute the price. The key
 * "paymentSchemesBonus" + id matches the one PaymentSchemeRadioListener removes when the scheme
 * changes.
 */
class PaymentSchemeCheckListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val box: CheckBox,
    private val bonus: PaymentSchemesBonusValue
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val context = v.context
        adapter.viewController.showFragmentProgressDialog(
            context.resources.getString(R.string.new_property_detail_price_updating)
        )
        // The checkbox is flipped here, not by the widget, so the new state passed on below is
        // read after the flip.
        box.isChecked = !box.isChecked
        val logTag = adapter.logTag
        Log.i(logTag, "checkbox:" + box.isChecked + " paymentBonusID:" + bonus.id + " perecentage:" + bonus.percentage)
        adapter.selectPaymentOption(box.isChecked, "paymentSchemesBonus" + bonus.id, bonus.id, bonus.percentage)
    }
}
