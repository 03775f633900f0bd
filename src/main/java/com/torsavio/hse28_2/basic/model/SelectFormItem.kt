package com.torsavio.hse28_2.basic.model

import com.thejuki.kformmaster.model.BaseFormElement as a_2

class SelectFormItem(tag: Int): a_2<String>(tag) {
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
    var enabled = false
    var selectedIndex = -1
    var selectedValues = mutableListOf<String>()
    var options = listOf<String>()
    var itemCounts = mutableMapOf<SelectableItem, Int>()
}
