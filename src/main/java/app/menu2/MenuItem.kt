/*
 * Pairs a MenuFieldsItem with popup and dropdown flags and mutable selection.
 */
package app.menu2

import app.menu.MenuFieldsItem

data class MenuItem(
    val menuFieldsItem: MenuFieldsItem,
    val morePopup: Boolean = false,
    val showAsDrop: Boolean = true,
    var isSelect: Boolean = false
)
