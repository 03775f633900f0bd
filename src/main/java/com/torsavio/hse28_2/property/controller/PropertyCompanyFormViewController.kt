package com.torsavio.hse28_2.property.controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

class PropertyCompanyFormViewController {
    internal class FormValueListener : OnFormElementValueChangedListener{
        /**
         * A change to any form element triggers no action in this listener.
         */
        override fun onValueChanged(formElement: BaseFormElement<*>) {
        }
    }
}
