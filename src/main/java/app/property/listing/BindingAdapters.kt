/*
 * Binds the data-binding attribute android:changelogs on a RecyclerView to its ChangeLogAdapter;
 * adapters of any other type are left untouched.
 */
package app.property.listing

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

object BindingAdapters {

    @JvmStatic
    @BindingAdapter(value = arrayOf("android:changelogs"))
    fun setChangelogs(
        recyclerView: RecyclerView,
        items: List<Any>?
    ) {
        val adapter = recyclerView.adapter

        // A null list clears the rows instead of keeping the old ones.
        if (items != null) {
            if (adapter is ChangeLogAdapter) {
                adapter?.setItems(items)
            }
        } else {
            if (adapter is ChangeLogAdapter) {
                adapter?.setItems(mutableListOf<Any>())
            }
        }
    }
}
