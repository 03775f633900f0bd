/*
 * Binding adapter that pushes a bound list into a RecyclerView whose adapter is a BaseItemAdapter,
 * handing it an empty list when the bound value is null.
 */
package app.property.listing

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import app.menu2.BaseItemAdapter

@BindingAdapter(value = ["android:propertyItems"])
fun bindPropertyItems(recyclerView: RecyclerView, items: List<Any>?) {
    val adapter = recyclerView.adapter
    when {
        // Any other adapter type is left untouched, so the binding does nothing until a
        // BaseItemAdapter is attached.
        items != null && adapter is BaseItemAdapter -> adapter.setItems(items = items)
        items == null && adapter is BaseItemAdapter -> adapter.setItems(items = mutableListOf())
        else -> Unit
    }
}
