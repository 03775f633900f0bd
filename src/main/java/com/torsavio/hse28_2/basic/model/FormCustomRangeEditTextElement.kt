/*
 * Holds the state of a two-field range form element (a lower and an upper value) together with the
 * views bound to it. Hints, visibility flags and text are stored even before a view exists, and
 * are applied when the view is assigned. Later changes reach any view that is already bound.
 * Replacing values is announced through onValuesChanged, and the keyboard helpers act on whichever
 * of the two edit texts are bound.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.thejuki.kformmaster.model.BaseFormElement

class FormCustomRangeEditTextElement(tag: Int) : BaseFormElement<String>(tag) {
    var popupWindow: PopupWindow? = null
    var onValuesChanged: (() -> Unit)? = null

    var minEditText: EditText? = null
        set(value) {
            field = value
            // Only a stored non-null hint is copied, so binding a field when minHint is null
            // leaves whatever hint the field already has.
            minHint?.let{ value?.hint = it }
        }
    var maxEditText: EditText? = null
        set(value) {
            field = value
            maxHint?.let{ value?.hint = it }
        }

    var minHint: String? = null
        set(value) {
            field = value
            minEditText?.hint = value
        }
    var maxHint: String? = null
        set(value) {
            field = value
            maxEditText?.hint = value
        }

    var values: List<String> = ArrayList()
        set(value) {
            field = value
            // Fires on every assignment, even when the new list equals the old one.
            onValuesChanged?.invoke()
        }

    var containerVisible: Boolean = false
        set(value) {
            field = value
            container?.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }
    var container: FrameLayout? = null
        set(value) {
            field = value
            field?.visibility = if (containerVisible) View.VISIBLE else View.INVISIBLE
        }
    var onClick: (() -> Unit)? = null
    /** Empties both fields of the bound row. */
    var onClear: (() -> Unit)? = null
    var type: TYPE? = null

    var text: String? = null
        set(value) {
            field = value
            textView?.setText(value)
        }
    /**
     * This has no setter, so text set before this view is assigned is not shown until text is set
     * again.
     */
    var textView: TextView? = null


    var helperVisible: Boolean = false
    var helperView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if(helperVisible) View.VISIBLE else View.GONE
        }

    var enabled: Boolean = true
    var clickable: Boolean = true
    var editable: Boolean = true
    var minLength: Int? = null
    var decimalPlaces: Int? = null
    var minLines: Int? = null
    /**
     * Clears focus from each bound field and asks the input method to hide the keyboard from that
     * field's window. Unbound fields are skipped.
     */
    fun hideKeyboard() {
        minEditText?.let{ editText ->
            editText.clearFocus()

            val inputMethodManager = editText.context?.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
        }
        maxEditText?.let{editText ->
            editText.clearFocus()
            val inputMethodManager = editText.context?.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }
    fun showKeyboard() {

        minEditText?.let{ editText ->
            editText.requestFocus()
            // Only the lower field is focused. Its input type is forced to plain numbers on every
            // call, overriding any type set earlier.
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            val inputMethodManager = editText.context.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }

    }
    enum class TYPE {
        Int, Double, Price, Percentage
    }
}
