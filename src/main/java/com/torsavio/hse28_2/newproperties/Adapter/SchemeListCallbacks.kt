/*
 * Callback a scheme list uses to report a tapped label's view, position and item.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import app.model3.SchemeItem

interface SchemeListCallbacks<T> {
    // callbacks: click
    fun onItemClick(view: View, position: Int, item: SchemeItem)
}
