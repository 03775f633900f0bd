// Stand-in for DragDropSwipeRecyclerView (com.ernestoyaquello.dragdropswiperecyclerview, not served here): only the members this app calls.
package com.ernestoyaquello.dragdropswiperecyclerview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Adapter of a [DragDropSwipeRecyclerView]: keeps the items, moves them on drag and removes them on swipe. */
abstract class DragDropSwipeAdapter<T, U : DragDropSwipeAdapter.ViewHolder>(dataSet: List<T> = emptyList()) :
    RecyclerView.Adapter<U>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val items: MutableList<T> = dataSet.toMutableList()
    private var recyclerView: DragDropSwipeRecyclerView? = null

    var dataSet: List<T>
        get() = items
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            items.clear()
            items.addAll(value)
            notifyDataSetChanged()
        }

    protected abstract fun getViewHolder(itemLayout: View): U
    protected abstract fun onBindViewHolder(item: T, viewHolder: U, position: Int)
    protected abstract fun getViewToTouchToStartDraggingItem(item: T, viewHolder: U, position: Int): View?

    open fun onDragFinished(item: T, viewHolder: U) {}

    fun removeItem(position: Int) {
        if (position !in items.indices) return
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun moveItem(from: Int, to: Int): T {
        val item = items.removeAt(from)
        items.add(to, item)
        notifyItemMoved(from, to)
        return item
    }

    override fun getItemCount(): Int = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView as? DragDropSwipeRecyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): U {
        val layoutId = (parent as? DragDropSwipeRecyclerView)?.itemLayoutId ?: 0
        return getViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: U, position: Int) {
        val item = items[position]
        onBindViewHolder(item, holder, position)
        getViewToTouchToStartDraggingItem(item, holder, position)?.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) recyclerView?.itemTouchHelper?.startDrag(holder)
            false
        }
    }
}
