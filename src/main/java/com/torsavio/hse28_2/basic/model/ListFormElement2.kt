/*
 * Keeps a list form element's rows, selected index and expanded flag, with itemList and isExpanded
 * acting as second names for the same backing fields.
 */
package com.torsavio.hse28_2.basic.model

class ListFormElement2(tag: Int) : com.thejuki.kformmaster.model.BaseFormElement<String>(tag) {

    var onChange: (() -> Unit)? = null
    var selectedIndex: Int = 0
    var items: List<FormCustomeRadioItem> = mutableListOf()
        set(value) {
            // The field is assigned before onChange runs, so the listener sees the new rows; only
            // replacing the whole list fires it, including through itemList.
            field = value
            onChange?.invoke()
        }
    var expanded = false
    /** Leaves out the dividers between the rows. */
    var isDividerHidden = false
    var itemList: List<FormCustomeRadioItem>
        get() = items
        set(value) { items = value }
    var isExpanded: Boolean
        get() = expanded
        /**
         * JvmName keeps this setter from clashing on the JVM with expanded's own setExpanded.
         */
        @JvmName("setIsExpanded") set(value) { expanded = value }

}
