/*
 * Holds a container row's state: a FrameLayout to draw into, a list of PieEntry values, and a
 * selected value whose assignment notifies onValueChanged.
 */
package com.torsavio.hse28_2.basic.model

import android.widget.FrameLayout
import com.github.mikephil.charting.data.PieEntry
import com.thejuki.kformmaster.model.BaseFormElement

class ContainerFormElement(tag: Int) : BaseFormElement<String>(tag) {

    var onValueChanged: (() -> Unit)? = null
    /**
     * Any assignment, including null or a repeat of the same value, invokes onValueChanged after
     * the field is updated.
     */
    var selectedValue: Any? = null
        set(value) {
            field = value
            onValueChanged?.invoke()
        }

    var container: FrameLayout? = null

    var items: kotlin.collections.List<PieEntry> = mutableListOf()

}
