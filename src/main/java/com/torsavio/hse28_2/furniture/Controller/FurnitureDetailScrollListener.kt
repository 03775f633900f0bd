/*
 * Sets the detail adapter's ready flag from the list's first visible row each time the list
 * scrolls.
 */
package com.torsavio.hse28_2.furniture.Controller

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController.FurnitureDetailAdapter

class FurnitureDetailScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only positions 1 and 2 change the flag: position 1 sets ready to true, position 2 sets
        // it to false, and any other position keeps the last value. Both casts throw if another
        // layout manager or adapter is attached.
        if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 1) {
            (recyclerView.adapter as FurnitureDetailAdapter).ready = true
        } else if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 2) {
            (recyclerView.adapter as FurnitureDetailAdapter).ready = false
        }
    }
}
