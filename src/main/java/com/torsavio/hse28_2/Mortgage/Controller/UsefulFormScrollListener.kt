/*
 * A RecyclerView scroll listener whose onScrolled is empty, so scrolling triggers nothing.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import androidx.recyclerview.widget.RecyclerView

class UsefulFormScrollListener: RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }
}
