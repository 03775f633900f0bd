/*
 * Handles a click on a detail bonus checkbox: it flips the box, stores the bonus id or an empty
 * string under that id in the selection map, and asks the controller for new discount text. It
 * follows the same steps as the bonus-item listener but works on DetailBonus.
 */
package com.torsavio.hse28_2.newproperties.Controller

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

import image.PaymentBonusScheme

import app.model3.DetailBonus

import kotlin.jvm.internal.Ref

class RoomTypeDetailBonusClickListener(
    private val checkBox: CheckBox,
    private val selections: MutableMap<String, String>,
    private val bonus: DetailBonus,
    private val valueView: TextView,
    private val controller: RoomTypeDetailViewController,
    private val selectedValue: Ref.ObjectRef<String>,
    private val paymentBonusSelectedMap: MutableMap<String, String>,
    private val paymentScheme: PaymentBonusScheme
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        checkBox.isChecked = !checkBox.isChecked
        if (checkBox.isChecked) {
            // A checked bonus maps its id to itself; an unchecked one keeps the key with an empty
            // value.
            selections[bonus.id] = bonus.id
        } else {
            selections[bonus.id] = ""
        }
        // A null selected value is passed on as an empty string.
        valueView.text = controller.calculateDiscountText(selectedValue.element ?: "", paymentBonusSelectedMap, selections, paymentScheme)
    }
}
