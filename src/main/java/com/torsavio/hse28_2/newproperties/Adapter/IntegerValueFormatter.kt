/*
 * Labels chart values only when they are whole numbers. For example, 3.0 shows "3" and 2.5 shows
 * "", so fractional steps stay blank.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.floor

class IntegerValueFormatter: ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return if (value == value.toInt().toFloat()) {
            "${floor(value).toInt()}"
        } else ""
    }

}
