/*
 * Groups a form element's key, tag, FilterItem and its mutable list of selectable items.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import com.torsavio.hse28_2.basic.model.SelectableItem

data class formElementItem(
    val key: String,
    val tag: Int,
    val filterItem: FilterItem,
    val filterItemList: MutableList<SelectableItem>
)
