/*
 * Turns chart x values into titles from a ChartValues list, looked up by the integer value modulo
 * the list size. It also records which axis entry is being labelled. When there are more than 20
 * points, only every fifth value gets a label.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import app.chart2.ChartValues
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class ChartLabelFormatter(private val count: Int, private val values: List<ChartValues?>?) : ValueFormatter() {

    var selectedIndex: Int? = null

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        Log.i("valueFormatter", "value: $value axis:$axis")
        // Reset on every call, so selectedIndex holds the last position in mEntries equal to value
        // for the latest label, or null if none matches.
        selectedIndex = null
        axis?.let {
            it.mEntries?.forEachIndexed { index, value1 ->
                if (value1 == value) {
                    selectedIndex = index
                }
            }
        }
        return super.getAxisLabel(value, axis)
    }

    override fun getFormattedValue(value: Float): String {

        if (count > 20) {
            val valuetmp = value.toInt()
            // Example: count 30 with 7 values; value 10 maps to index 10 % 7 = 3, while value 11
            // is left blank.
            if (valuetmp % 5 == 0 && !values.isNullOrEmpty()) {
                Log.i("valueFormatter", "% 3 get index: ${valuetmp % (values?.size ?: 0)}")
                return values?.get(valuetmp % (values.size))?.title ?: ""
            }
            return ""

        } else {
            val valuetmp = value.toInt()
            // A null or empty list returns early, so the modulo below never divides by zero.
            if (values.isNullOrEmpty()) return ""
            Log.i("valueFormatter", "get index: ${valuetmp % (values?.size ?: 0)}")
            return values?.get(valuetmp % (values.size))?.title ?: ""
        }

    }

}
