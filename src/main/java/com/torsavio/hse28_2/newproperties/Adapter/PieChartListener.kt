/*
 * Logs the selected pie slice's value and label under the PieChart tag when a chart value is
 * selected; clearing the selection does nothing.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

internal class PieChartListener: OnChartValueSelectedListener{
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // A null entry logs the text null here.
        Log.d("PieChart", e?.y.toString())
        val pieEntry: PieEntry = e as PieEntry
        Log.d("PieChart", pieEntry.label)
    }

    override fun onNothingSelected() {

    }

}
