/*
 * Shows a reorderable list of CategoryItem rows using DragDropSwipeAdapter. Each row displays the
 * item's name and can be dragged by its handle or removed with its delete control. Each item's
 * order field is kept equal to its list index, both when a row is bound and after a drag finishes.
 */
package app.form2

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CategoryItem
import hk.com.squarefoot.app.R

/**
 * The base adapter holds this list and mutates it in place when rows are removed or moved.
 */
class OrderDragAdapter(dataSet: MutableList<CategoryItem>) :
    DragDropSwipeAdapter<CategoryItem, OrderDragAdapter.OrderViewHolder>(dataSet) {

    inner class OrderViewHolder(itemView: View) : DragDropSwipeAdapter.ViewHolder(itemView) {
        val radioLayout: LinearLayout = itemView.findViewById(R.id.formElementRadioLayout)
        val deleteLayout: LinearLayout = itemView.findViewById(R.id.ll_order_delete)
        val dragLayout: LinearLayout = itemView.findViewById(R.id.ll_order_drag)
        val orderIdText: TextView = itemView.findViewById(R.id.tv_order_id)
        val contactNameText: TextView = itemView.findViewById(R.id.tv_contact_name)
        val orderIdLayout: LinearLayout = itemView.findViewById(R.id.ll_order_id)
    }

    override fun getViewHolder(itemLayout: View): OrderViewHolder = OrderViewHolder(itemLayout)

    /**
     * Dragging starts only from the drag handle, so touches elsewhere on the row do not start a
     * drag.
     */
    override fun getViewToTouchToStartDraggingItem(item: CategoryItem, viewHolder: OrderViewHolder, position: Int): View? {
        return viewHolder.dragLayout
    }

    override fun onBindViewHolder(item: CategoryItem, viewHolder: OrderViewHolder, position: Int) {
        viewHolder.orderIdLayout.visibility = View.GONE
        viewHolder.contactNameText.text = item.name
        // The item's order is rewritten from its adapter position on every bind; after a drag
        // onDragFinished renumbers the whole list, since only attached rows are rebound.
        item.order = position
        // Delete is wired only while more than one item remains; with a single item the control is
        // hidden, so it cannot empty the list.
        if (dataSet.size > 1) {
            viewHolder.deleteLayout.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // notifyDataSetChanged rebinds every row, and each bind then rewrites order
                    // from the new positions.
                    removeItem(position)
                    notifyDataSetChanged()
                }

            })
        } else {
            viewHolder.deleteLayout.visibility = View.GONE
        }
    }

    override fun onDragFinished(item: CategoryItem, viewHolder: OrderViewHolder) {
        super.onDragFinished(item, viewHolder)
        // Renumbers every item to its new position, then refreshes the rows.
        dataSet.forEachIndexed { index, it -> it.order = index }
        notifyDataSetChanged()
        // Logs each item's name and new order after renumbering.
        dataSet.forEach {
            Log.i("onDragFinished", "name:"+it.name+"order:"+it.order)
        }
    }

}
