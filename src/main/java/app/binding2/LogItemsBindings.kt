/*
 * Binding adapter that passes a layout-bound list to the RecyclerView's ItemsAdapter through
 * setItems.
 */
package app.binding2

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

object LogItemsBindings {
    @BindingAdapter("android:logItemsItems")
    @JvmStatic
    fun setLogItems(recyclerView: RecyclerView, items: List<Any>?) {
        val adapter = recyclerView.adapter
        if (items != null) {
            if (adapter is ItemsAdapter) {
                adapter.setItems(items)
            }
        } else {
            // A null list is sent as an empty one; a missing adapter or one of another type is
            // ignored.
            if (adapter is ItemsAdapter) {
                adapter.setItems(ArrayList())
            }
        }
    }
}
