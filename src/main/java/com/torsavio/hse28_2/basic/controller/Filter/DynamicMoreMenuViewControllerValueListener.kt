package com.torsavio.hse28_2.basic.controller.Filter

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

/**
 * A no-op listener. Form values are read in one pass on confirm, not on each change.
 */
class DynamicMoreMenuViewControllerValueListener : OnFormElementValueChangedListener  {
    override fun onValueChanged(formElement: BaseFormElement<*>) {
        // Values are read from the form when the filter is submitted
    }
}
