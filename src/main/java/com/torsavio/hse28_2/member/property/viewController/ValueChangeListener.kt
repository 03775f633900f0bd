/*
 * Passed to FormBuilderFactory.form as the change listener; onValueChanged is empty, so edits
 * trigger nothing here.
 */
package com.torsavio.hse28_2.member.property.viewController

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class ValueChangeListener : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
    }
}
