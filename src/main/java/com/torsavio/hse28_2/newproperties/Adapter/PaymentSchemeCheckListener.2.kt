package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import app.model3.DetailBonus
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapter.PaymentSchemeHolder
import hk.com.squarefoot.app.R

internal class PaymentSchemeCheckListener(
    private val adapter: NewHomesDetailAdapter,
    private val holder: PaymentSchemeHolder,
    private val box: CheckBox,
    private val item: DetailBonus,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The updating message is shown before the state changes, so it appears even if the price
        // update is slow.
        holder.view.context.resources.getString(R.string.new_property_detail_price_updating)
            .let {
                adapter.showMessage(it)
            }
        // The box is flipped by hand and its new state drives the update, so the click must not
        // also toggle it.
        box.isChecked = !box.isChecked
        Log.i(
            adapter.logTag,
            "checkbox:${box.isChecked} paymentBonusID:${item.id} perecentage:${item.discount}"
        )
        adapter.updatePrice(
            box.isChecked,
            "paymentSchemesBonus${item.id}",
            item.id,
            item.discount,
            item.newpropertyId
        )
    }
}
