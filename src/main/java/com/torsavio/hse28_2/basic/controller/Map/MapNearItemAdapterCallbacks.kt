package com.torsavio.hse28_2.basic.controller.Map

import android.view.View

/**
 * Generic callback interface for RecyclerViewAdapters.
 * Generic type parameter T is used for type-safe item handling.
 */
interface MapNearItemAdapterCallbacks<T> {
    /**
     * The type is the list type last passed to updateItems, and it is null until updateItems is
     * called. itemSize is the full list size when the click happens.
     */
    fun onItemClick(view: View, position: Int, item: T, itemSize: Int, type: String?)
    fun scrollTo(position: Int, item: T)
}
