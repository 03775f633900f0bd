/*
 * Lets a list owner receive item clicks with their list size, and scroll requests.
 */
package com.torsavio.hse28_2.news.Adapter

import android.view.View

interface RecyclerviewCallbacks<T> {
    fun onItemClick(view: View, position: Int, item: T, itemSize: Int)
    fun scrollTo(position: Int, item: T)
}
