/*
 * Shows whole-number axis values as integers, for example 3.0 as "3", and leaves fractional
 * positions such as 2.5 unlabeled.
 */
package com.torsavio.hse28_2.estate.adapter

import com.github.mikephil.charting.formatter.ValueFormatter

class IntegerAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return if (value == value.toInt().toFloat()) {
            Math.floor(value.toDouble()).toInt().toString()
        } else {
            ""
        }
    }
}
