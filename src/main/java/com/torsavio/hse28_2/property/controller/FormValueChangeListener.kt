/*
 * Registers a form value change listener whose callback takes no action on any change.
 */
package com.torsavio.hse28_2.property.controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class FormValueChangeListener : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
        // Value changes are ignored
    }

}
