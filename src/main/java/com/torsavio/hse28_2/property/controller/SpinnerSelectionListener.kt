/*
 * Records the id of the chosen spinner entry into a shared Ref.ObjectRef, which the code holding
 * that ref reads later.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import android.widget.AdapterView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import kotlin.jvm.internal.Ref

class SpinnerSelectionListener(
    private val selected: Ref.ObjectRef<String>,
    private val items: List<CategoryItem2>
) : AdapterView.OnItemSelectedListener {
    override
    fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // items must follow the adapter's order, since position indexes it directly.
        selected.element = items[position].id
    }

    override
    fun onNothingSelected(parent: AdapterView<*>?) {
        // Nothing to record when the selection is cleared
    }
}
