/*
 * Form value listener that ignores every change, for elements that must be given a listener but
 * need no reaction.
 */
package com.torsavio.hse28_2.property.controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

val NoOpValueListener = object : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
        // no-op
    }
}
