/*
 * Holds a labeled text row's state: title, value, hint and error views with visibility flags, and
 * a click listener overriding the base one. The title and value pairs stay in sync whichever is
 * set first, because the flag updates the current view and a new view takes the current flag.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.TextView
import com.thejuki.kformmaster.model.BaseFormElement

class LabeledTextFormElement(tag: Int) : BaseFormElement<String>(tag) {
    var titleVisible: Boolean = false
        set(value) {
            field = value
            titleView?.visibility = if (value) View.VISIBLE else View.GONE
        }
    /**
     * For example, with titleVisible false, an assigned view is immediately set to GONE.
     */
    var titleView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (titleVisible) View.VISIBLE else View.GONE
        }

    var valueVisible: Boolean = false
        set(value) {
            field = value
            valueView?.visibility = if (value) View.VISIBLE else View.GONE
        }

    var valueView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (valueVisible) View.VISIBLE else View.GONE
        }

    /**
     * Overrides the base listener with a property of its own that starts as null.
     */
    override var clickListener: (() -> Unit)? = null

    /**
     * This flag has no setter, so it only takes effect when hintView is assigned.
     */
    var hintVisible: Boolean = true

    var hintView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (hintVisible) View.VISIBLE else View.GONE
        }
    var errorView: TextView? = null

}
