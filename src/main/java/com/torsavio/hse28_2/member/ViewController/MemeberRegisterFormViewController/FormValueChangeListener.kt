/*
 * Register-form listener that receives kformmaster element value changes and ignores every one of
 * them.
 */
package com.torsavio.hse28_2.member.ViewController

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class RegisterFormValueChangeListener:OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
    }
}
