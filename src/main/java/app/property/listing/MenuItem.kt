/*
 * Mutable record for one menu entry: key, label, icon resource, selection state and display flags.
 */
package app.property.listing

data class MenuItem (var key: String, var name: String, var icon: Int, var haveInputRange: Boolean, var allowMultipleSelect: Boolean, var morePopup: Boolean, var showAsDrop: Boolean, var isSelect: Boolean, var allowSelectAll: Boolean)
