/*
 * Holds a list row's state: an optional frame, the items, a placeholder and the selected value.
 * Replacing the items or the selection runs the same onChanged callback.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.FrameLayout
import com.thejuki.kformmaster.model.BaseFormElement

class ListFormElement(tag: Int) : BaseFormElement<String>(tag) {
    /**
     * Hides with INVISIBLE, not GONE, so the frame keeps its space in the layout.
     */
    var frameVisible: Boolean = false
        set(value) {
            field = value
            frameLayout?.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }
    /**
     * A newly assigned frame takes the current frameVisible state.
     */
    var frameLayout: FrameLayout? = null
        set(value) {
            field = value
            value?.visibility = if (frameVisible) View.VISIBLE else View.INVISIBLE
        }

    var onChanged: (() -> Unit)? = null
    var items: List<CategoryItem2> = ArrayList()
        set(value)  {
            field = value
            onChanged?.invoke()
        }

    var placeholder : String? = null


    /**
     * Shares onChanged with items, so a listener cannot tell which one changed.
     */
    var selectedValue : String? = null
        set(value) {
            field = value
            onChanged?.invoke()
        }


}
