/*
 * Base RecyclerView adapter whose setItems only forwards the list to the subclass's
 * onItemsChanged.
 */
package app.menu2

import androidx.recyclerview.widget.RecyclerView

abstract class BaseItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    fun setItems(items: List<Any>) {
        onItemsChanged(items)
    }

    abstract fun onItemsChanged(items: List<Any>)
}
