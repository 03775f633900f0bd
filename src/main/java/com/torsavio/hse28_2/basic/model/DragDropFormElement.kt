/*
 * Holds the state of a drag-and-drop list row: an optional label and value text view, the recycler
 * view, the active and removed CategoryItem lists, and selection, expansion, drop position and
 * search values.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.TextView
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.thejuki.kformmaster.model.BaseFormElement

class DragDropFormElement(tag: Int) : BaseFormElement<String>(tag) {

    var labelVisible: Boolean = false
    /**
     * Visibility comes from labelVisible at the moment the view is assigned; labelVisible has no
     * setter, so set it before assigning labelView.
     */
    var labelView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (labelVisible) View.VISIBLE else View.GONE
        }
    var required: Boolean = false

    var valueView: TextView? = null
        set(value) {
            field = value
        }
    /**
     * Text is pushed only into the valueView present at assignment; a view assigned later does not
     * receive the earlier text.
     */
    var valueText: String? = null
        set(value) {
            field = value
            valueView?.text = value
        }

    var recyclerView: DragDropSwipeRecyclerView? = null
    var activeItems : MutableList<CategoryItem> = mutableListOf()
    var selectedIndex : Int? = null
    var expanded = false
    var removedItems : MutableList<CategoryItem> = mutableListOf()
    var dropPosition : Int = 0
    var searchQuery : String? = null
}
