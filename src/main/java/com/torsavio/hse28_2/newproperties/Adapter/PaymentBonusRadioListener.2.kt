/*
 * Toggles one payment bonus radio button and reports the change to the adapter as a payment
 * selection update. A click is ignored while the adapter's priceUpdating flag is set. Otherwise
 * the click sets the flag, shows a price-updating message, and then either clears the radio or
 * selects it, depending on whether it is already the holder's selected one. Both branches pass the
 * same group key, built from the exclusion id, along with the bonus record id, discount and
 * property id.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import hk.com.squarefoot.app.R
import app.model3.Bonus
import app.model3.BonusExclusionsItem

class PaymentBonusRadioListener(
    private val adapter: NewHomesDetailAdapter,
    private val holder: NewHomesDetailAdapter.PaymentOptionHolder,
    private val radioId: Int,
    private val group: RadioGroup,
    private val exclusion: BonusExclusionsItem,
    private val bonus: Bonus,
    private val radioButton: RadioButton,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // This listener sets priceUpdating but never resets it, so later clicks on any such
        // listener are dropped until the flag is cleared elsewhere.
        if (!adapter.priceUpdating) {
            adapter.priceUpdating = true
            val message = holder.view.context.resources.getString(R.string.new_property_detail_price_updating)
            adapter.showPriceUpdating(message)
            // Clicking the radio that is already selected deselects it: selectedRadioId goes back
            // to 0, the group is cleared, and false is reported.
            if (radioId == holder.selectedRadioId) {
                holder.selectedRadioId = 0
                group.clearCheck()
                adapter.updatePaymentSelection(
                    false,
                    "paymentBonusGroupValue${exclusion.id}",
                    bonus.recordId,
                    bonus.discount,
                    bonus.newpropertyId
                )
            } else {
                holder.selectedRadioId = radioButton.id
                group.check(radioButton.id)
                adapter.updatePaymentSelection(
                    true,
                    "paymentBonusGroupValue${exclusion.id}",
                    bonus.recordId,
                    bonus.discount,
                    bonus.newpropertyId
                )

            }
            Log.i(
                adapter.fragmentTag,
                "radio:${radioButton.id} paymentBonusID:${bonus.recordId} perecentage:${bonus.discount}"
            )
        }
    }

}
