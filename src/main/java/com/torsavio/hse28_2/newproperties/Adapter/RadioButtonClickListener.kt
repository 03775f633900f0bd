/*
 * Selects one bonus within an exclusion group. It records the choice in a shared map and checks
 * the matching radio button.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import app.model3.Bonus
import app.model3.BonusExclusionsItem

class RadioButtonClickListener(
    private val map: MutableMap<String, String>,
    private val group: BonusExclusionsItem,
    private val value: Bonus,
    private val radioGroup: RadioGroup,
    private val button: RadioButton,
    private val adapter: RoomTypeDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // Keying the map by group id means a new choice replaces the old one, so each exclusion
        // group holds at most one bonus record id.
        map[group.id] = value.recordId
        radioGroup.check(button.id)
        Log.i(
            adapter.logTag,
            "group id:" + group.id + " groupValue id:" + value.recordId + " discount:" + value.discount
        )
    }
}
