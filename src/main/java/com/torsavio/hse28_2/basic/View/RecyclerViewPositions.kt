/*
 * Extension functions that read the first or last visible adapter position from a RecyclerView or
 * its layout manager. They return RecyclerView.NO_POSITION when there is no view, no manager, or a
 * manager type other than linear or staggered grid.
 */
package com.torsavio.hse28_2.basic.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * For a staggered grid this takes span 0's entry, so with spans showing 4 and 3 it returns 4, not
 * the lower 3.
 */
fun RecyclerView.LayoutManager?.getFirstVisiblePosition(): Int = when (this) {
    null -> RecyclerView.NO_POSITION
    is LinearLayoutManager -> findFirstVisibleItemPosition()
    is StaggeredGridLayoutManager -> findFirstVisibleItemPositions(null).firstOrNull() ?: RecyclerView.NO_POSITION
    else -> RecyclerView.NO_POSITION
}

fun RecyclerView?.getFirstVisiblePosition(): Int = this?.layoutManager.getFirstVisiblePosition()

/**
 * For a staggered grid this takes the last span's entry, so with spans showing 9 and 10 it returns
 * 10.
 */
fun RecyclerView.LayoutManager?.getLastVisiblePosition(): Int = when (this) {
    null -> RecyclerView.NO_POSITION
    is LinearLayoutManager -> findLastVisibleItemPosition()
    is StaggeredGridLayoutManager -> findLastVisibleItemPositions(null).lastOrNull() ?: RecyclerView.NO_POSITION
    else -> RecyclerView.NO_POSITION
}

fun RecyclerView?.getLastVisiblePosition(): Int = this?.layoutManager.getLastVisiblePosition()
