package com.torsavio.hse28_2.basic.model

import com.thejuki.kformmaster.model.BaseFormElement

class SelectFormItem(tag: Int): BaseFormElement<String>(tag) {
    var onSelectionChanged: (() -> Unit)? = null
    var items: MutableList<SelectableItem> = mutableListOf()
        set(value) {
            field = value
            // Every reassignment of the list fires onSelectionChanged; changing the existing list
            // in place does not.
            onSelectionChanged?.invoke()
        }
    var multiSelect = false
    var searchable = false
    var clearable = false
    var clickable = false
    var enabled = false
    var selectedIndex = -1
    /** The picked ids, comma separated, as the value field shows them. */
    var selectedValues: String = ""
    var options = listOf<String>()
    /** Ids whose boxes the user can't change. */
    var lockedOptions = listOf<String>()
    /** Hint of the value field. */
    var filterText: String? = null
    var itemCounts = mutableMapOf<SelectableItem, Int>()
}
