/*
 * Handles a tap on one radio button of a payment bonus group and treats it as a toggle: tapping
 * the selected choice clears the group, and tapping another choice selects it. Like the bonus
 * checkbox listener, it does nothing while the adapter's calculating flag is set. Otherwise it
 * sets the flag and shows a progress dialog before calling updatePaymentSelection with a key built
 * from the group id.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import agent.GroupValue
import agent.PaymentBonusGroupValue
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragmentProgressDialog
import hk.com.squarefoot.app.R

class PaymentBonusRadioListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val position: Int,
    private val holder: NewPropertiesDetailAdapter.PaymentBonusHolder,
    private val group: RadioGroup,
    private val groupValue: PaymentBonusGroupValue,
    private val item: GroupValue,
    private val button: RadioButton,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        if (!adapter.calculating) {
            adapter.calculating = true
            adapter.viewController.showFragmentProgressDialog(
                v.context.resources.getString(R.string.new_property_detail_price_updating)
            )
            if (position == holder.selectedIndex) {
                // Deselecting resets selectedIndex to 0 and reports false without a percentage.
                holder.selectedIndex = 0
                group.clearCheck()
                adapter.updatePaymentSelection(false, "paymentBonusGroupValue" + groupValue.groupId, item.itemId)
            } else {
                holder.selectedIndex = (button.id)
                group.check(button.id)
                // Selecting reports the item's percentage; for example, groupId "3" gives the key
                // "paymentBonusGroupValue3".
                adapter.updatePaymentSelection(true, "paymentBonusGroupValue" + groupValue.groupId, item.itemId, item.percentage)
            }
            val logTag = adapter.logTag
            Log.i(logTag, "radio:" + button.id + " paymentBonusID:" + item.itemId + " perecentage:" + item.percentage)
        }
    }
}
