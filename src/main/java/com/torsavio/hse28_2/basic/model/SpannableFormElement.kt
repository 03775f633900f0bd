/*
 * A form field that stores text, visibility, style and size and copies each onto its views as it
 * is set. Text, style and size go to O()'s result, while visibility goes to textView. Visibility
 * is applied again whenever a textView is attached, so a visible value set before the view exists
 * still takes effect.
 */
package com.torsavio.hse28_2.basic.model

import android.text.SpannableString
import android.view.View
import android.widget.TextView

class SpannableFormElement(tag: Int) : TextViewFormField(tag) {

    var text: SpannableString? = null
        set(value) {
            field = value
            O()?.text = value
        }

    var visible = false
        set(value) {
            field = value
            if (value) {
                textView?.visibility = View.VISIBLE
            }
            else {
                textView?.visibility = View.GONE
            }
        }

    var textStyle: Int? = null
        set(value) {
            field = value
            O()?.run {
                // A null style leaves the typeface untouched; with a null typeface argument
                // Android uses its default family in the given style.
                if (value != null) { setTypeface(null, value) }
            }
        }

    override var textView: TextView? = null
        set(value) {
            field = value
            // Applies the stored flag to the new view: false, the default, hides it with GONE,
            // which also frees its layout space.
            value?.run { visibility = if (visible) View.VISIBLE else View.GONE }
        }

    var clickable = false
    var onClick : (() -> Unit)? = null

    var labelView: TextView? = null

    override var textSize: Float? = null
        set(value) {
            field = value
            // The single-argument setTextSize reads the number as sp.
            value?.run { O()?.setTextSize(this) }
        }
    var editable = false
    var onLongClick : (() -> Unit)? = null
    var selectable = false
}
