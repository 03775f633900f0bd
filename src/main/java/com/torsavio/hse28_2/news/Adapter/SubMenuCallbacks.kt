/*
 * Lets an owner receive a click with its view, position, item and list size.
 */
package com.torsavio.hse28_2.news.Adapter

import android.view.View

interface SubMenuCallbacks<T> {
    fun onItemClick(view: View, position: Int, item: T, itemSize: Int)
}
