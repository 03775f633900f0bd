/*
 * Handles a tap on one bonus option inside an exclusion's radio group by toggling it and sending
 * the change to the adapter for a price update. The adapter.calculating flag is set here and never
 * cleared here, so further taps are ignored until other code resets it. holder.selectedGroupId
 * remembers the checked option, so tapping it again clears the group. Both branches pass the key
 * "paymentBonusGroupValue" plus the exclusion id, so every option in one exclusion shares one key.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import app.model3.Bonus
import app.model3.BonusExclusionsItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.newproperties.Adapter.NewPropertiesDetailAdapter.PaymentOptionHolder
import hk.com.squarefoot.app.R

internal class PaymentBonusGroupRadioListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val holder: PaymentOptionHolder,
    private val index: Int,
    private val group: RadioGroup,
    private val exclusion: BonusExclusionsItem,
    private val bonus: Bonus,
    private val button: RadioButton,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A tap that arrives while a recalculation is running is dropped: no dialog opens and the
        // selection does not change.
        if (!adapter.calculating) {
            adapter.calculating = true
            holder.view.context.resources.getString(R.string.new_property_detail_price_updating)
                .let {
                    adapter.viewController.showFragmentProgressDialog(it)
                }

            // A second tap on the selected option clears the group
            if (index == holder.selectedGroupId) {
                // Zero marks no selection. The update is sent with false but with the same key and
                // bonus values that selecting this option would use.
                holder.selectedGroupId = 0
                group.clearCheck()
                adapter.updatePaymentSelection(
                    false,
                    "paymentBonusGroupValue${exclusion.id}",
                    bonus.recordId,
                    bonus.discount,
                    bonus.newpropertyId
                )
            } else {
                // The button is checked in code as well, and the group's current choice is
                // replaced under the shared key.
                holder.selectedGroupId = button.id
                group.check(button.id)

                adapter.updatePaymentSelection(
                    true,
                    "paymentBonusGroupValue${exclusion.id}",
                    bonus.recordId,
                    bonus.discount,
                    bonus.newpropertyId
                )
            }
            Log.i(
                adapter.logTag,
                "radio:${button.id} paymentBonusID:${bonus.recordId} perecentage:${bonus.discount}"
            )

        }
    }
}
