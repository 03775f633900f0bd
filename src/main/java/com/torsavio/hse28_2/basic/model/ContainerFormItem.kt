/*
 * Form element that holds a list of string pairs and a LinearLayout, and calls changeListener each
 * time either is assigned; a listener set after an assignment is not told about it.
 */
package com.torsavio.hse28_2.basic.model

import android.widget.LinearLayout
import com.thejuki.kformmaster.model.BaseFormElement
import kotlin.Pair

class ContainerFormItem(
    tag: Int
) : BaseFormElement<String>(tag) {

    var options: List<Pair<String, String>>? = null
        set(value) {
            field = value
            changeListener?.invoke()
        }
    var layout: LinearLayout? = null
        set(value) {
            field = value
            changeListener?.invoke()
        }
    var changeListener: (() -> Unit)? = null

}
