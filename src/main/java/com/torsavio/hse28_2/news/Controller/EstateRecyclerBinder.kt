/*
 * Hands the list bound to the custom "android:news" attribute to the RecyclerView's
 * NewsListAdapter, and passes an empty list when the bound value is null.
 */
package com.torsavio.hse28_2.news.Controller

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

object EstateRecyclerBinder {

    @BindingAdapter("android:news")
    @JvmStatic
    fun bindNews(recyclerView: RecyclerView, items: List<Any>?) {
        val adapter = recyclerView.adapter
        if (items != null && adapter is NewsListAdapter) {
            adapter.updateItems(items)
        } else if (adapter is NewsListAdapter) {
            adapter.updateItems(ArrayList())
        }
    }
}
