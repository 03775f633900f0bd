package com.torsavio.hse28_2.basic.controller.Map

import android.view.View

/**
 * Generic callback interface for RecyclerViewAdapters.
 * Generic type parameter T is used for type-safe item handling.
 */
interface RecyclerviewCallbacks<T> {
    /**
     * Same as MapNearItemAdapterCallbacks, but without a list type.
     */
    fun onItemClick(view: View, position: Int, item: T, itemSize: Int)
    fun scrollTo(position: Int, item: T)
}
