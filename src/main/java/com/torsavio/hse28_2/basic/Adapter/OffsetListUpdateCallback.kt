package com.torsavio.hse28_2.basic.Adapter

import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

/**
 * Passes a diff's updates on to [adapter] with every position moved down by [offset], past the rows
 * (such as a header) that the adapter shows before the list's first item.
 */
class OffsetListUpdateCallback(private val adapter: RecyclerView.Adapter<*>, private val offset: Int) : ListUpdateCallback {
    override fun onInserted(position: Int, count: Int) = adapter.notifyItemRangeInserted(position + offset, count)
    override fun onRemoved(position: Int, count: Int) = adapter.notifyItemRangeRemoved(position + offset, count)
    override fun onMoved(fromPosition: Int, toPosition: Int) = adapter.notifyItemMoved(fromPosition + offset, toPosition + offset)
    override fun onChanged(position: Int, count: Int, payload: Any?) = adapter.notifyItemRangeChanged(position + offset, count, payload)
}
