/*
 * Handles the android:dorleVik layout attribute by passing the list to a DorleVikAdapter, or an
 * empty list when the value is null. Any other adapter is left untouched.
 */
package app.usage

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

object DorleVikBindingAdapter {
    @JvmStatic
    @BindingAdapter(requireAll = true, value = ["android:dorleVik"])
    fun bindDorleVik(recyclerView: RecyclerView, obj: List<Any>?) {
        val adapter = recyclerView.adapter
        if (obj != null) {
            if (adapter is DorleVikAdapter) {
                adapter.setItems(obj)
            }
        } else {
            if (adapter is DorleVikAdapter) {
                adapter.setItems(ArrayList<Any>())
            }
        }
    }
}
