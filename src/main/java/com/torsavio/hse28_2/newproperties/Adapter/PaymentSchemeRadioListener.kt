/*
 * Selects a payment scheme when its radio button is tapped. It shows only the detail layout paired
 * with that button, unticks every scheme bonus checkbox and asks the adapter to reprice. Unlike
 * the bonus listener, it neither checks nor sets adapter.calculating, so every throttled tap
 * starts an update.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import agent.PaymentScheme
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.showFragmentProgressDialog
import hk.com.squarefoot.app.R

class PaymentSchemeRadioListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val group: RadioGroup,
    private val button: RadioButton,
    private val scheme: PaymentScheme,
    private val pairs: List<Pair<Int, LinearLayout>>,
    private val checkBoxes: Map<String, CheckBox>
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.viewController.showFragmentProgressDialog(
            v.context.resources.getString(R.string.new_property_detail_price_updating)
        )
        group.check(button.id)
        val logTag = adapter.logTag
        Log.i(logTag, "radio:" + button.id + " percentage:" + scheme.percentage)
        // Each pair holds a radio button id and its layout. With pairs (10, A) and (11, B),
        // tapping button 11 hides A and shows B.
        for ((first, second) in pairs) {
            second.visibility = (first == button.id).booleanToVisibleOrGone()
        }
        // Switching the scheme clears any bonus picked under the previous one
        for ((key, value) in checkBoxes) {
            value.isChecked = false
            // Both adapter maps are keyed by "paymentSchemesBonus" followed by the checkbox key.
            // Removing a key that has no entry leaves the map unchanged.
            adapter.discountPercentages.remove("paymentSchemesBonus" + key)
            adapter.selectedBonuses.remove("paymentSchemesBonus" + key)
        }
        adapter.updatePaymentSelection(true, "paymentSchemes", scheme.id, scheme.percentage)
    }
}
