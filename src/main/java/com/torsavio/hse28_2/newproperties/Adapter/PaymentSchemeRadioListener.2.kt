/*
 * Selects one payment scheme when its radio is clicked and requests a new price. The click shows
 * the price-updating message and checks the radio. It shows only the layout paired with this
 * button's id, then unchecks every bonus checkbox and drops their keys from both of the adapter's
 * selection maps. Finally it calls updatePrice with the scheme's id, discount and property id.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import app.model3.SchemeItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapter.PaymentSchemeHolder
import hk.com.squarefoot.app.R

internal class PaymentSchemeRadioListener(
    private val adapter: NewHomesDetailAdapter,
    private val holder: PaymentSchemeHolder,
    private val group: RadioGroup,
    private val button: RadioButton,
    private val item: SchemeItem,
    private val layouts: List<Pair<Int, LinearLayout>>,
    private val checkBoxes: Map<String, CheckBox>,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        holder.view.context.resources.getString(R.string.new_property_detail_price_updating)
            .let {
                adapter.showMessage(it)
            }
        group.check(button.id)
        Log.i(adapter.logTag, "radio:${button.id} percentage:${item.discount}")
        // Layouts are keyed by radio button id. For example, with ids 11 and 12 and button 12
        // clicked, only the second layout becomes visible.
        layouts.forEach { (id, layout) ->
            layout.visibility =
                booleanToVisibleOrGone(id == button.id)
        }

        // This runs before updatePrice, so when updatePrice is called neither map still holds a
        // "paymentSchemesBonus<key>" entry for any of these boxes.
        checkBoxes.forEach { (key, box) ->
            box.isChecked = false
            adapter.paymentSchemeSelections.remove("paymentSchemesBonus${key}")
            adapter.paymentBonusSelections.remove("paymentSchemesBonus${key}")
        }

        adapter.updatePrice(
            true,
            "paymentSchemes",
            item.id,
            item.discount,
            item.newpropertyId
        )
    }
}
