/*
 * A second KFormMaster value-change listener with an empty onValueChanged, leaving every reported
 * value change without effect.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class NoOpViewValueChangeListener : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
        // Do nothing
    }
}
