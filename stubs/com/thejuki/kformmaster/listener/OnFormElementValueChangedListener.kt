// Stand-in for k-form-master (not served here): only the members this app calls.
package com.thejuki.kformmaster.listener

import com.thejuki.kformmaster.model.BaseFormElement

/** Told by the form each time an element's value changes. */
interface OnFormElementValueChangedListener {
    fun onValueChanged(formElement: BaseFormElement<*>)
}
