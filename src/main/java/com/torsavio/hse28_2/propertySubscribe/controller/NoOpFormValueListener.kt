package com.torsavio.hse28_2.propertySubscribe.controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

/**
 * Form value listener that ignores all changes.
 */
class NoOpFormValueListener : OnFormElementValueChangedListener {
    /**
     * Left empty on purpose: value changes need no reaction here.
     */
    override fun onValueChanged(formElement: BaseFormElement<*>) {
    }
}
