/*
 * Holds the settings of a Material text input form element and forwards each one to the bound
 * TextInputLayout when it changes. The layout has no setter that pushes values, so anything set
 * before the layout is assigned is only stored. Those values reach the layout only when they are
 * set again after binding.
 */
package com.torsavio.hse28_2.basic.model

import com.google.android.material.textfield.TextInputLayout
import com.thejuki.kformmaster.model.BaseFormElement

class FormCustomTextInputEditTextElement(tag: Int) : BaseFormElement<String>(tag) {
    var layout: TextInputLayout? = null
        get() {
            return field
        }

    override var hint: String? = null
        set(value) {
            field = value
            layout?.hint = value
        }
    override var inputType: Int? = null
        set(value) {
            field = value
            // A null value is stored but not forwarded, so the edit text keeps its previous input
            // type.
            value?.let {
                layout?.editText?.inputType = it
            }
        }

    var endIconMode: Int? = null
        set(value) {
            field = value
            value?.let {
                layout?.endIconMode = value
            }
        }
    /**
     * As with inputType, a null value leaves the layout's counter limit unchanged.
     */
    var counterMaxLength: Int? = null
        set(value) {
            field = value
            value?.let {
                layout?.counterMaxLength = value
            }
        }

    var counterEnabled: Boolean = false
        set(value) {
            field = value
            layout?.isCounterEnabled = value
        }

    var visible: Boolean = true
    var error: String? = null
        set(value) {
            field = value

            // Passing null clears the error shown by the layout.
            layout?.error = value

            k0(value)
        }

    var helperText: String? = null
        set(value) {
            field = value
            layout?.helperText = value
        }

    enum class TYPE {
        Int, Double, Price, Percentage
    }

    var text: String? = null
        set(value) {
            field = value
            // Writes straight to the edit text, replacing whatever the user typed; kept as the value
            // too, so a field bound later (the form's rows are drawn after the profile loads) shows it.
            formValue = value
            layout?.editText?.setText(value)
        }
    var enabled: Boolean = true
        set(value) {
            field = value
            layout?.isEnabled = value
        }
}
