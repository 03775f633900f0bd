package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import hk.com.squarefoot.app.R
import app.model3.BonusItem

class PaymentBonusCheckListener(
    private val adapter: NewHomesDetailAdapter,
    private val holder: NewHomesDetailAdapter.PaymentOptionHolder,
    private val checkBox: CheckBox,
    private val bonus: BonusItem
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // priceUpdating works as a lock: taps are dropped while an update is pending. Something
        // must clear the flag, or every later tap does nothing.
        if (!adapter.priceUpdating) {
            adapter.priceUpdating = true
            val message = holder.view.context.resources.getString(R.string.new_property_detail_price_updating)
            adapter.showPriceUpdating(message)
            // The box is toggled in code and the new state is sent on. The key "paymentBonus<id>"
            // identifies this bonus.
            checkBox.isChecked = !checkBox.isChecked
            Log.i(
                adapter.fragmentTag,
                "checkbox:${checkBox.isChecked} paymentBonusID:${bonus.id} perecentage:${bonus.discount}"
            )
            adapter.updatePaymentSelection(
                checkBox.isChecked,
                "paymentBonus${bonus.id}",
                bonus.id,
                bonus.discount,
                bonus.newpropertyId
            )

        }
    }

}
