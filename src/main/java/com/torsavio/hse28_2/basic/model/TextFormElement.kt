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
     * Both bounds are optional; null means no limit on that side.
     */
    var minValue: Long? = null
    var maxValue: Long? = null
}
