/*
 * Implements the form library's value-change callback with an empty body, so changes reported
 * through this listener cause no action.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class FormValueChangeListener : OnFormElementValueChangedListener {

    override fun onValueChanged(formElement: BaseFormElement<*>) {

    }
}
