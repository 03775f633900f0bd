/*
 * Listener for approval form value changes that returns at once, so every change is ignored.
 */
package com.torsavio.hse28_2.member.ViewController

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class ProvideApprovalValueChangeListener:OnFormElementValueChangedListener{
    override fun onValueChanged(formElement: BaseFormElement<*>) {
        return
    }
}
