/*
 * Implements the form library's value-change callback with an empty body, so reported changes
 * trigger nothing.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class FormValueChangeListener : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {

    }
}
