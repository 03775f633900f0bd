/*
 * Shows FilterItem rows in a RecyclerView, bolding those whose key occurs in the selected keyword
 * and passing clicks to a RecyclerviewCallbacks. setSelectedKey must run before the first bind;
 * setFilters replaces the list and redraws every row. Each holder's listener reads its item from
 * the current list when tapped.
 */
package app.filter.ui

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.viewmodel.RecyclerviewCallbacks
import hk.com.squarefoot.app.R

class FilterAdapter(val context: Context) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    /**
     * Passed unchanged as the last argument of every onItemClick call.
     */
    var view: View? = null
    /**
     * Position of the most recently bound row whose key matched keyword; null until such a row is
     * bound.
     */
    var selectedPosition: Int? = null
    var keyword: String? = null
    var callbacks: RecyclerviewCallbacks<FilterItem>? = null
    /**
     * The item as DTOs
     */
    private var filters: List<FilterItem> = emptyList()

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {

        var item: FilterItem = filters[position]
        holder.nameView.text = item.value
        var str = item.remarks

        // Remarks of "12" show as "(12)"; the else branch clears text a recycled holder may still
        // carry.
        if(str != null)
            holder.countView.text = "("+item.remarks+")"
        else
            holder.countView.text = ""

        // Starting from the default face resets holders that were bold for an earlier item.
        var fontType = Typeface.DEFAULT
        // Plain substring test, and keyword must be non-null or this throws: keyword "10,20" makes
        // keys "10", "1" and "0" bold, and a null key becomes "", which every keyword contains.
        if (this.keyword!!.contains(item.key ?: "")) {
            fontType = Typeface.DEFAULT_BOLD
            this.selectedPosition = position
        }

        holder.nameView.typeface = fontType
        holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_black))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {

        return FilterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.menu_list_row, parent, false)
        )
    }

    /**
     * Set the key of the filter shown in bold
     *
     * @param key key of the selected filter
     */
    fun setSelectedKey(key: String) {
        this.keyword = key
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    /**
     * Set the callbacks for item clicks
     *
     * @param click callbacks to be notified
     */
    fun setItemClickCallbacks(click: RecyclerviewCallbacks<FilterItem>) {
        this.callbacks = click
    }

    inner class FilterViewHolder : RecyclerView.ViewHolder {

        var nameView: TextView
        var countView: TextView
        var itemLayout: LinearLayout

        constructor(item: View) : super(item) {
            nameView = itemView.findViewById(R.id.alert_filter_name)
            countView = itemView.findViewById(R.id.alert_filter_count)
            itemLayout = itemView.findViewById(R.id.alert_filter_item_layout)

            // The listener is attached once per holder, not per bind, so the item is resolved from
            // the position at click time.
            bindItemClick(itemLayout)

        }

        private fun bindItemClick(view: View) {

            val adapter = this@FilterAdapter
            val holder = this@FilterViewHolder

            view.setOnClickListener { v ->
                handleItemClick(adapter, holder, v)
            }
        }

        private fun handleItemClick(
            adapter: FilterAdapter,
            holder: FilterViewHolder,
            v: View) {
            // adapterPosition is read at click time; if the list changed and the position is
            // NO_POSITION (-1), the click is ignored.
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            adapter.callbacks?.onItemClick(v, position, adapter.filters[position], adapter.filters.size, adapter.view)
        }
    }
    /**
     * Get all filters
     *
     * @return list of filters
     */
    fun getFilters(): List<FilterItem> {
        return filters
    }
    /**
     * Set the filters
     *
     * @param filters filters that need to be set
     */
    fun setFilters(filters: List<FilterItem>?) {
        // A null list becomes empty, and the copy keeps later changes to the caller's list from
        // reaching the adapter.
        this.filters = filters?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }
}
