/*
 * Click handler for one radio button in a bonus group that lets a second click clear the choice.
 * It updates a shared Ref.IntRef holding the selected value and writes the chosen bonus recordId,
 * or an empty string, under the group id in the selection map. It then logs the choice and
 * refreshes the summary with discount text from the controller.
 */
package com.torsavio.hse28_2.newproperties.Controller

import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

import image.PaymentBonusScheme

import app.model3.Bonus
import app.model3.BonusExclusionsItem

import kotlin.jvm.internal.Ref

class RoomTypeRadioClickListener(
    private val position: Int,
    private val selectedIndex: Ref.IntRef,
    private val selections: MutableMap<String, String>,
    private val bonusExclusion:BonusExclusionsItem,
    private val radioGroup: RadioGroup,
    private val radioButton: RadioButton,
    private val bonus: Bonus,
    private val controller: RoomTypeDetailViewController,
    private val summaryView: TextView,
    private val selectedValue: Ref.ObjectRef<String>,
    private val paymentBonusSelectedMap: MutableMap<String, String>,
    private val paymentScheme: PaymentBonusScheme
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A click whose position matches the stored value counts as a deselect: the holder is
        // reset to 0 and the group maps to an empty string.
        if (position == selectedIndex.element) {
            selectedIndex.element = 0
            selections.put(bonusExclusion.id, "")
            radioGroup.clearCheck()          // allow deselect
        } else {
            selectedIndex.element = radioButton.id
            // Otherwise the group's entry becomes this bonus's recordId, replacing any earlier
            // choice in the same group.
            selections.put(bonusExclusion.id, bonus.recordId)
            radioGroup.check(radioButton.id) // this position becomes checked
        }
        Log.i(controller.logTag,"group id:"+bonusExclusion.id+" groupValue id:"+bonus.recordId+" discount:${bonus.discount}")
        // A null selected value is passed on as an empty string.
        summaryView.text = controller.calculateDiscountText(selectedValue.element ?: "", selections, paymentBonusSelectedMap, paymentScheme)
    }
}
