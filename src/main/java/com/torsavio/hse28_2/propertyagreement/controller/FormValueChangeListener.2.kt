package com.torsavio.hse28_2.propertyagreement.controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class FormValueChangeListener : OnFormElementValueChangedListener {
    /**
     * Left empty on purpose; nothing reacts to single value changes.
     */
    override fun onValueChanged(formElement: BaseFormElement<*>) {
        // Value changes need no handling here
    }
}
