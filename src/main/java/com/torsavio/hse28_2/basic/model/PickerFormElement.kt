/*
 * Holds a picker row's state: title, icon, subtitle, hint, error and value views, three layout
 * sections, and up to three selections. Each selection is a String paired with a pair of Strings.
 * Each has its own callback, which runs when the property is reassigned.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.mikepenz.iconics.view.IconicsTextView
import com.thejuki.kformmaster.model.BaseFormElement

class PickerFormElement(tag: Int) : BaseFormElement<String>(tag) {
    /**
     * Updates the current titleView, and titleView's setter applies this flag to any later view,
     * so the order of assignment does not matter.
     */
    var titleVisible: Boolean = false
        set(value) {
            field = value
            titleView?.visibility = if (value) View.VISIBLE else View.GONE
        }
    var titleView: TextView? = null
    set(value) {
        field = value
        value?.visibility = if (titleVisible) View.VISIBLE else View.GONE
    }

    var iconView: IconicsTextView? = null

    var subtitleView: TextView? = null

    var hintView: TextView? = null
    var errorView: TextView? = null
    var valueView: TextView? = null

    var topLayout: LinearLayout? = null
    var middleLayout: LinearLayout? = null
    var bottomLayout: LinearLayout? = null

    var onPrimarySelectionChanged: (() -> Unit)? = null
    var onSecondarySelectionChanged: (() -> Unit)? = null
    var onTertiarySelectionChanged: (() -> Unit)? = null

    var editable = true
    /**
     * Assigning null also runs the callback.
     */
    var primarySelection : Pair<String, Pair<String, String>>? = null
        set(value) {
            field = value
            onPrimarySelectionChanged?.invoke()
        }
    var secondarySelection : Pair<String, Pair<String, String>>? = null
        set(value) {
            field = value
            onSecondarySelectionChanged?.invoke()
        }

    var tertiarySelection : Pair<String, Pair<String, String>>? = null
        set(value) {
            field = value
            onTertiarySelectionChanged?.invoke()
        }

    /**
     * Has no setter or callback; assigning it does not change the three selections.
     */
    var defaultSelection : Pair<String, Pair<String, String>>? = null

    var selectable : Boolean = false

    var pickerOpen : Boolean = false

    /**
     * Besides storing the size, the setter assigns it to the textSize of what O() returns; when
     * that is null, only the field changes.
     */
    var textSize: Float = 16f
        set(value) {
            field = value
            O()?.textSize = value
        }

}
