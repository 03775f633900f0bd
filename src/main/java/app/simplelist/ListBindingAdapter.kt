/*
 * Pushes a bound list into a RecyclerView whose adapter is a NewPropertiesAdapter, substituting an
 * empty list for null; other adapter types are left untouched.
 */
package app.simplelist

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

@BindingAdapter("android:simpleData")
fun bindSimpleData(recyclerView: RecyclerView, items: List<Any>?) {
    val adapter = recyclerView.adapter
    if (items != null) {
        if (adapter is NewPropertiesAdapter) {
            adapter.setItems(items)
        }
    } else {
        if (adapter is NewPropertiesAdapter) {
            adapter.setItems(mutableListOf())
        }
    }
}
