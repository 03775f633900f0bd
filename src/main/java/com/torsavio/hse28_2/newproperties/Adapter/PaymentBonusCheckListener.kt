/*
 * Toggles one payment bonus checkbox and asks the adapter to recompute the price. The two
 * secondary constructors map a PaymentBonusValue or a BonusItem onto the same fields, and only the
 * BonusItem path supplies a newpropertyId. A click is ignored while the adapter's shared
 * calculating flag is set. Otherwise the click sets the flag, shows a progress dialog, flips the
 * box and reports the new state under a key built from the bonus id.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import agent.PaymentBonusValue
import app.model3.BonusItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragmentProgressDialog
import hk.com.squarefoot.app.R

class PaymentBonusCheckListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val box: CheckBox,
    private val bonusId: String,
    private val percentage: String?,
    private val newpropertyId: String? = null
) : ThrottledClickListener() {
    constructor(adapter: NewPropertiesDetailAdapter, box: CheckBox, bonus: PaymentBonusValue) : this(adapter, box, bonus.id, bonus.percentage)

    /** A bonus of the development's bonus list on the payment options row. */
    constructor(adapter: NewPropertiesDetailAdapter, holder: NewPropertiesDetailAdapter.PaymentOptionHolder, checkBox: CheckBox, bonus: BonusItem) :
            this(adapter, checkBox, bonus.id, bonus.discount, bonus.newpropertyId)

    override fun onThrottledClick(v: View) {
        if (!adapter.calculating) {
            adapter.calculating = true
            adapter.viewController.showFragmentProgressDialog(
                v.context.resources.getString(R.string.new_property_detail_price_updating)
            )
            box.isChecked = !box.isChecked
            val logTag = adapter.logTag
            Log.i(logTag, "checkbox:" + box.isChecked + " paymentBonusID:" + bonusId + " perecentage:" + percentage)
            // Key example: bonus id "12" is reported under "paymentBonus12", together with the new
            // checked state.
            adapter.updatePaymentSelection(box.isChecked, "paymentBonus" + bonusId, bonusId, percentage, newpropertyId)
        }
    }
}
