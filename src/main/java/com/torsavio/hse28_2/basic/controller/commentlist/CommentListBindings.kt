/*
 * Pushes the list bound to the "android:comments" attribute into the RecyclerView's
 * CommentListAdapter, with null becoming an empty list.
 */
package com.torsavio.hse28_2.basic.controller.commentlist

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

object CommentListBindings {

    @JvmStatic
    @BindingAdapter("android:comments")
    fun bindComments(recyclerView: RecyclerView, items: List<Any?>?) {

        // The call does nothing unless the adapter is already attached and is a
        // CommentListAdapter.
        if(recyclerView.adapter == null) return

        when(val adapter = recyclerView.adapter) {
            !is CommentListAdapter -> {
                return
            }
        }

        items?.let { newData ->

            (recyclerView.adapter as CommentListAdapter).setComments(newData)

        } ?: run {

            (recyclerView.adapter as CommentListAdapter).setComments(ArrayList())
        }


    }
}
