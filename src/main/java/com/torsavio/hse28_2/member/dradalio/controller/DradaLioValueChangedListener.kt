/*
 * Implements the form library's value-changed callback with an empty body, so edits to form
 * elements trigger no action.
 */
package com.torsavio.hse28_2.member.dradalio.controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class DradaLioValueChangedListener : OnFormElementValueChangedListener {

    override fun onValueChanged(formElement: BaseFormElement<*>) {
    }
}
