/*
 * Form element holding a list of options and keeping attached TextViews in step with its state.
 * Replacing options or hint notifies changeListener so whatever renders the element can redraw.
 * value and valueView show the value view only while value is non-null and copy the text into it,
 * and an attached titleView takes its visibility from titleVisible.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.TextView
import com.thejuki.kformmaster.model.BaseFormElement

class ChoiceFormElement<T>(tag: Int) : BaseFormElement<String>(tag) {
    var changeListener:(()->Unit)? = null
    var options = mutableListOf<FormOption>()
        set(value) {
            field = value
            changeListener?.invoke()
        }
    /** Shown in the empty value field. */
    var placeholder: String? = null
    override var hint: String? = null
        set(value) {
            field = value
            changeListener?.invoke()
        }

    private var titleVisible = false;
    var titleView : TextView? = null
        set(value) {
            field = value
            value?.let {
                it.visibility = if (titleVisible) View.VISIBLE else View.GONE
            }
        }
    var value : String? = null
        set(value) {
            field = value
            valueView?.let {
                it.visibility = if (value != null) View.VISIBLE else View.GONE
                it.text = field
            }
        }
    /**
     * Both setters apply the same rule, so value and valueView can be assigned in either order.
     */
    var valueView : TextView? = null
        set(value) {
            field = value
            value?.let {
                it.visibility = if (this.value != null) View.VISIBLE else View.GONE
                it.text = this.value
            }
        }

}
