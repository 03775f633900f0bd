/*
 * Form value-change listener with an empty onValueChanged body, so every edit to an element passes
 * without any reaction.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class FormValueChangeNoOpListener : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
    }
}
