/*
 * A form value listener that does nothing, so changes are handled through each element's own
 * observers.
 */
package com.torsavio.hse28_2.member.property.viewController

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class NoOpValueListener : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
    }
}
