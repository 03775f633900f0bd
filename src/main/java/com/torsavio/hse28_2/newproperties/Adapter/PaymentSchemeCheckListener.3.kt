package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import hk.com.squarefoot.app.R
import app.model3.DetailBonus

class PaymentSchemeCheckListener(
    private val adapter: NewHomesDetailAdapter,
    private val holder: NewHomesDetailAdapter.PaymentOptionHolder,
    private val checkBox: CheckBox,
    private val scheme: DetailBonus
) : ThrottledClickListener() {

    /**
     * This listener does not check or set priceUpdating, so taps still go through while an update
     * is pending.
     */
    override fun onThrottledClick(v: View) {
        val message = holder.view.context.resources.getString(R.string.new_property_detail_price_updating)
        adapter.showPriceUpdating(message)
        checkBox.isChecked = !checkBox.isChecked
        Log.i(
            adapter.fragmentTag,
            "checkbox:${checkBox.isChecked} paymentBonusID:${scheme.id} perecentage:${scheme.discount}"
        )
        // The key "paymentSchemesBonus<id>" keeps schemes apart from plain bonuses that have the
        // same id.
        adapter.updatePaymentSelection(
            checkBox.isChecked,
            "paymentSchemesBonus${scheme.id}",
            scheme.id,
            scheme.discount,
            scheme.newpropertyId
        )
    }
}
