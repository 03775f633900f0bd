/*
 * Click handler for one bonus checkbox: it toggles the box, writes the bonus into a selection map,
 * and refreshes the discount text from the controller. The maps and the Ref holder are the
 * caller's own objects, so later clicks see earlier changes.
 */
package com.torsavio.hse28_2.newproperties.Controller

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

import image.PaymentBonusScheme

import app.model3.BonusItem

import kotlin.jvm.internal.Ref

class RoomTypeBonusItemClickListener(
    private val checkBox: CheckBox,
    private val selections: MutableMap<String, String>,
    private val bonus: BonusItem,
    private val valueView: TextView,
    private val controller: RoomTypeDetailViewController,
    private val selectedValue: Ref.ObjectRef<String>,
    private val paymentBonusSelectedMap: MutableMap<String, String>,
    private val paymentScheme: PaymentBonusScheme
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The box is flipped here before being read, so the map below follows its new state.
        checkBox.isChecked = !checkBox.isChecked
        if (checkBox.isChecked) {
            selections[bonus.id] = bonus.id
        } else {
            // Unchecking keeps the key with an empty value instead of removing it, so bonus "b1"
            // goes from "b1" to "".
            selections[bonus.id] = ""
        }
        // A null selected value is passed on as an empty string.
        valueView.text = controller.calculateDiscountText(selectedValue.element ?: "", selections, paymentBonusSelectedMap, paymentScheme)
    }
}
