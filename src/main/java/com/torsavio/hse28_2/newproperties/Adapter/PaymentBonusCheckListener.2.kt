package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import app.model3.BonusItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapter.PaymentBonusHolder
import hk.com.squarefoot.app.R

internal class PaymentBonusCheckListener(
    private val adapter: NewHomesDetailAdapter,
    private val holder: PaymentBonusHolder,
    private val box: CheckBox,
    private val item: BonusItem,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // While the adapter is busy the click is ignored outright, with no toggle and no message.
        if (!adapter.isBusy) {
            // The flag is set here and never cleared in this class, so taps stay blocked until
            // something else resets it.
            adapter.isBusy = true
            holder.view.context.resources.getString(R.string.new_property_detail_price_updating)
                .let {
                    adapter.showMessage(it)
                }
            // Toggled by hand; the new state chooses whether the bonus is added or removed.
            box.isChecked = !box.isChecked
            Log.i(
                adapter.logTag,
                "checkbox:${box.isChecked} paymentBonusID:${item.id} perecentage:${item.discount}"
            )
            adapter.updatePrice(
                box.isChecked,
                "paymentBonus${item.id}",
                item.id,
                item.discount,
                item.newpropertyId
            )
        }
    }
}
