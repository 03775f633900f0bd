/*
 * Dropdown form element whose item list, disabled flag and required, clickable and searchable
 * flags are read by whatever renders it. Replacing items or changing disabled calls
 * changeListener. onChange and isDisabled only read and write changeListener and disabled, so
 * setting isDisabled also notifies.
 */
package com.torsavio.hse28_2.basic.model

import com.thejuki.kformmaster.model.BaseFormElement

class DropdownFormElement(tag: Int): BaseFormElement<String>(tag) {
    constructor(id: Int, titleId: Int?, title: CharSequence?) : this(id) { this.title = title?.toString() }
    var changeListener:(()->Unit)? = null
    var required = false;
    var clickable = false
    var searchable = false
    var items : List<SelectableItem>? = null
        set(value) {
            field = value
            // the first clicked item becomes the element's current selection
            D0(value?.firstOrNull{ it.clicked}?.id)
            // The listener runs only after items is stored, so it reads the new list.
            changeListener?.invoke();
        }
    var disabled = false
        set(value) {
            field = value
            changeListener?.invoke();
        }
    var selectedLabel : String? = null;
    /** App language code; English titles are shown smaller. */
    var language: String? = null
    var onChange: (() -> Unit)?
        get() = changeListener
        set(value) { changeListener = value }
    var isDisabled: Boolean
        get() = disabled
        @JvmName("setIsDisabled") set(value) { disabled = value }
}
