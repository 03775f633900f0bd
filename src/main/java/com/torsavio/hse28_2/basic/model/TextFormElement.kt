/*
 * Form element pairing each of its texts (subtitle, hint, value, error) with an optional TextView.
 * Setting a text writes it into its view if one is attached, but attaching a view later does not
 * copy the current text, so views need to be assigned before texts. The date range aliases map
 * dialogTitle, startHint and endHint onto titleText, subtitleText and valueText, and valueEditText
 * onto the base element's editView.
 */
package com.torsavio.hse28_2.basic.model

import android.widget.TextView
import com.thejuki.kformmaster.model.BaseFormElement

class TextFormElement(tag: Int): BaseFormElement<String>(tag) {
    var titleText : String? = null
    var subtitleView : TextView? = null
    var subtitleText : String? = null
        set(value) {
            field = value
            subtitleView?.let {
                it.text = value
            }
        }

    var hintView : TextView? = null
    var hintText : String? = null
        set(value) {
            field = value
            hintView?.let {
                it.text = value
            }
        }

    var valueView : TextView? = null
    var valueText : String? = null
        set(value) {
            field = value
            valueView?.let {
                it.text = value
            }
        }
    var errorView : TextView? = null
    var errorText : String? = null
        set(value) {
            field = value
            errorView?.let {
                it.text = value
            }
        }
    /**
     * Optional numeric bounds; nothing in this class checks values against them.
     */
    var minValue: Long? = null
    var maxValue: Long? = null

    /** The date range row's hidden value field and tap action. */
    var valueEditText: android.view.View?
        get() = editView
        set(value) { editView = value }
    var clickAction: (() -> Unit)? = null
    // The date range picker's names for the dialog title and the start and end titles
    var dialogTitle: String?
        get() = titleText
        set(value) { titleText = value }
    var startHint: String?
        get() = subtitleText
        set(value) { subtitleText = value }
    var endHint: String?
        get() = valueText
        set(value) { valueText = value }
}
