/*
 * Value listener that ignores every form element change, for the valuation form where one must be
 * registered but needs no reaction.
 */
package com.torsavio.hse28_2.property.controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

val ValuationDetailNoOpValueListener = object : OnFormElementValueChangedListener {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
        // no-op
    }
}
