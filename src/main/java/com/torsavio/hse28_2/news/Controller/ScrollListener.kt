/*
 * Sets the detail adapter's near-top flag from the first visible list row during scrolling.
 */
package com.torsavio.hse28_2.news.Controller

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.newsdetail.NewsDetailAdapter

class ScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val lm = recyclerView.layoutManager as LinearLayoutManager
        // Row 1 sets the flag and row 2 clears it. Any other first row leaves the flag as it was.
        if (lm.findFirstVisibleItemPosition() == 1) {
            val an = recyclerView.adapter as NewsDetailAdapter
            an.setNearTop(true)
        } else {
            val lm = recyclerView.layoutManager as LinearLayoutManager
            if (lm.findFirstVisibleItemPosition() == 2) {
                val an = recyclerView.adapter as NewsDetailAdapter
                an.setNearTop(false)
            }
        }
    }
}
