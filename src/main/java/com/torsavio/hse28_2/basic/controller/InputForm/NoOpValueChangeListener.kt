/*
 * A KFormMaster value-change listener whose onValueChanged does nothing, so changes on any element
 * it is attached to are ignored.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class NoOpValueChangeListener : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
        // Do nothing
    }
}
