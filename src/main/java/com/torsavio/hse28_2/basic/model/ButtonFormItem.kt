/*
 * Form element backed by a button plus a list of row edit fields. Attaching a button styles it at
 * once, while assigning items runs the onClick callback, so replacing items acts as a click. The
 * text property prefers the rows: with no rows and items ["a", "b"] it gives "a,b".
 */
package com.torsavio.hse28_2.basic.model

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.thejuki.kformmaster.model.BaseFormElement

class ButtonFormItem(tag: Int): BaseFormElement<String>(tag) {
    var onClick: (() -> Unit)? = null
    var onLongClick: (() -> Unit)? = null
    var button: Button? = null
    set(value) {
        field = value
        if (value != null) {
            value.text = I()
            if (N() != null) {
                value.setTextColor(N() ?: 0)
            }
        }
    }
    var container: LinearLayout? = null
    var editTexts: MutableList<EditText> = mutableListOf()
    /** The rows' texts joined with commas (the items while no rows are shown). */
    val text: String
        get() = if (editTexts.isEmpty()) items.joinToString(",") else editTexts.joinToString(",") { it.text.toString() }
    var items: List<String> = mutableListOf<String>()
        set(value) {
            field = value
            this.onClick?.invoke()
        }
}
