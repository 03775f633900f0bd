/*
 * Toggles the checkbox of a bonus tied to a payment scheme and sends its new state to the
 * adapter's updatePaymentSelection. The secondary constructors accept either a
 * PaymentSchemesBonusValue or a DetailBonus; the DetailBonus also carries a newpropertyId and
 * supplies its discount as the percentage. Unlike PaymentBonusCheckListener, this click neither
 * checks nor sets the adapter's calculating flag, so each click shows the progress dialog and
 * sends an update.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import agent.PaymentSchemesBonusValue
import app.model3.DetailBonus
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragmentProgressDialog
import hk.com.squarefoot.app.R

class PaymentSchemeCheckListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val box: CheckBox,
    private val bonusId: String,
    private val percentage: String?,
    private val newpropertyId: String? = null
) : ThrottledClickListener() {
    constructor(adapter: NewPropertiesDetailAdapter, box: CheckBox, bonus: PaymentSchemesBonusValue) : this(adapter, box, bonus.id, bonus.percentage)

    /** A bonus that comes with a payment scheme on the payment options row. */
    constructor(adapter: NewPropertiesDetailAdapter, holder: NewPropertiesDetailAdapter.PaymentOptionHolder, checkBox: CheckBox, scheme: DetailBonus) :
            this(adapter, checkBox, scheme.id, scheme.discount, scheme.newpropertyId)

    override fun onThrottledClick(v: View) {
        val context = v.context
        adapter.viewController.showFragmentProgressDialog(
            context.resources.getString(R.string.new_property_detail_price_updating)
        )
        box.isChecked = !box.isChecked
        val logTag = adapter.logTag
        Log.i(logTag, "checkbox:" + box.isChecked + " paymentBonusID:" + bonusId + " perecentage:" + percentage)
        // Key example: bonus id "7" is sent as "paymentSchemesBonus7".
        adapter.updatePaymentSelection(box.isChecked, "paymentSchemesBonus" + bonusId, bonusId, percentage, newpropertyId)
    }
}
