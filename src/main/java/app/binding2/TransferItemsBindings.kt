/*
 * Handles the android:transferItems attribute by passing the bound list to the RecyclerView's
 * TransferAdapter through setItems.
 */
package app.binding2

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

object TransferItemsBindings {
    @BindingAdapter("android:transferItems")
    @JvmStatic
    fun setTransferItems(recyclerView: RecyclerView, items: List<Any>?) {
        val adapter = recyclerView.adapter
        if (items != null) {
            if (adapter is TransferAdapter) {
                adapter.setItems(items)
            }
        } else {
            // setItems gets an empty list instead of null; a missing adapter or one of another
            // type is ignored.
            if (adapter is TransferAdapter) {
                adapter.setItems(ArrayList())
            }
        }
    }
}
