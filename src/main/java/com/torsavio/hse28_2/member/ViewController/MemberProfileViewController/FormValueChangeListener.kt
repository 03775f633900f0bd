/*
 * Accepts value-change events from kformmaster form elements and takes no action on any of them.
 */
package com.torsavio.hse28_2.member.ViewController

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class FormValueChangeListener:OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
    }
}
