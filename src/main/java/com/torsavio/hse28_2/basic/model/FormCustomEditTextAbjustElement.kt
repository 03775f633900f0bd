/*
 * Holds the state of one custom text form element and keeps it in step with its bound views. Each
 * value that has a matching view is applied from both sides. Setting the value updates a bound
 * view, and binding a view applies the stored value, so binding and setting can happen in either
 * order.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.thejuki.kformmaster.model.BaseFormElement

class FormCustomEditTextAbjustElement(tag: Int) : BaseFormElement<String>(tag) {
    /**
     * INVISIBLE rather than GONE, so a hidden container still keeps its layout space.
     */
    var containerVisible: Boolean = false
        set(value) {
            field = value
            container?.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }
    var container: FrameLayout? = null
        set(value) {
            field = value
            value?.visibility = if (containerVisible) View.VISIBLE else View.INVISIBLE
        }

    var text: String? = null
        set(value) {
            field = value
            textView?.setText(value)
        }
    var textView: TextView? = null
        set(value) {
            field = value
            value?.setText(text)
        }

    /**
     * This has no setter, so a change made after secondaryView is bound is not pushed to it. The
     * flag is read only when the view is assigned.
     */
    var secondaryVisible: Boolean = false
    var secondaryView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (secondaryVisible) View.VISIBLE else View.GONE
        }

    var hintView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (hintVisible) View.VISIBLE else View.GONE
        }

    var hintVisible: Boolean = false
    var callback: (() -> Unit)? = null
    var maxLength: Int = 100
    var minValue: Int = 0
    var maxValue: Int = 0
    var suffixView: TextView? = null

    var leftIcon: ImageView? = null
    var rightIcon: ImageView? = null
    var enabled: Boolean = true
    var focusable: Boolean = true
    enum class TYPE {
        Int, Double, Price, Percentage, HKID, STRING
    }
}
