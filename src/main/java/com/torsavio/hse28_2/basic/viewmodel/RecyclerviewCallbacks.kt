package com.torsavio.hse28_2.basic.viewmodel

import android.view.View

/** Clicks on the rows of a drop-down list (the auto-complete filter), with the list's anchor view. */
interface RecyclerviewCallbacks<T> {
    /** [item] at [position] of [itemSize] rows was tapped; [selectedParentItem] is the view the list belongs to, if any. */
    fun onItemClick(view: View, position: Int, item: T, itemSize: Int, selectedParentItem: View?)
}
