/*
 * Holds the state of one check-box row for a BaseFormElement<String> form: a checked flag,
 * references to the bound views and data source, a selection index, a text size, and a selected
 * card item whose assignment notifies a listener.
 */
package com.torsavio.hse28_2.basic.model

import android.widget.CheckBox
import android.widget.FrameLayout
import app.card.InnovationMobileCardSlider
import com.thejuki.kformmaster.model.BaseFormElement

class CheckBoxFormElement(tag: Int) : BaseFormElement<String>(tag) {

    var onValueChanged: (() -> Unit)? = null
    var checked = false
    var checkBox : CheckBox? = null
    var container : FrameLayout? = null
    var dataSource : CarouselView? = null
    var clickable = false
    var selectionIndex = 0
    var textSize: Float = 16f
    set(value) {
        field = value
        O()?.textSize = value
    }
    /**
     * The field is stored before onValueChanged runs, so the listener reads the new item; every
     * assignment fires it, including null or an unchanged item.
     */
    var selectedItem : InnovationMobileCardSlider? = null
    set(value)  {
        field = value
        onValueChanged?.invoke()
    }
}
