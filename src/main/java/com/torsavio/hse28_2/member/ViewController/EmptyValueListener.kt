/*
 * Implements the form library's value-change listener with a callback that does nothing, so
 * passing it means value changes trigger no action.
 */
package com.torsavio.hse28_2.member.ViewController

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class EmptyValueListener : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
        // Empty implementation
    }
}
