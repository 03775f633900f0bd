/*
 * Declares a generic item-tap callback that receives the tapped view, its position, the typed
 * item, a menu index and the current selection views.
 */
package com.torsavio.hse28_2.furniture.viewmodel

import android.view.View
import android.widget.TextView

interface RecyclerviewCallbacks<T> {


    fun onItemClick(
        view: View,
        position: Int,
        item: T,
        itemSize: Int,
        menuIndex: String,
        selectedParentItem: View?,
        seletctedTextViewList: List<TextView>
    )
}
