/*
 * Satisfies the form library's value-changed listener with an empty body, so element edits cause
 * no action.
 */
package com.torsavio.hse28_2.member.realnameregistration.viewcontroller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class EmptyValueChangedListener : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {}
}
