package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import agent.PaymentBonusValue
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragmentProgressDialog
import hk.com.squarefoot.app.R

/**
 * Toggles a payment bonus checkbox. Clicks are ignored while the adapter is still calculating, so
 * two recalculations never overlap.
 */
class PaymentBonusCheckListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val box: CheckBox,
    private val bonus: PaymentBonusValue
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        if (!adapter.calculating) {
            // Set before starting the update. Nothing in this listener clears it, so clearing it
            // is left to the adapter.
            adapter.calculating = true
            adapter.viewController.showFragmentProgressDialog(
                v.context.resources.getString(R.string.new_property_detail_price_updating)
            )
            box.isChecked = !box.isChecked
            val logTag = adapter.logTag
            Log.i(logTag, "checkbox:" + box.isChecked + " paymentBonusID:" + bonus.id + " perecentage:" + bonus.percentage)
            adapter.selectPaymentOption(box.isChecked, "paymentBonus" + bonus.id, bonus.id, bonus.percentage)
        }
    }
}
