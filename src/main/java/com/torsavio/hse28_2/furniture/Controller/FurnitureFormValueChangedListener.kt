/*
 * Gives the form library a value-change listener that satisfies its interface and performs no
 * action.
 */
package com.torsavio.hse28_2.furniture.Controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class FurnitureFormValueChangedListener: OnFormElementValueChangedListener{
    override fun onValueChanged(formElement: BaseFormElement<*>) {
        // Value changes need no handling here
    }
}
