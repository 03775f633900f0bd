/*
 * Implements the form library's value-change listener, but onValueChanged has an empty body, so
 * value changes trigger nothing.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class FormValueChangeListener: OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
    }
}
