/*
 * Shows a list of CategoryItem rows in a RecyclerView and reports taps on them through a
 * DialogItemCallbacks. onBindViewHolder styles each row from the item's flags: a numbered title
 * when the constructor flag is on, an optional subtitle, a checked look for clickable items and a
 * greyed, disabled row for unavailable ones. Each holder gets its click listener once, when it is
 * created, and looks up the tapped item in the adapter's current filters only at click time.
 */
package app.form2

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.FormCustomView.DialogItemCallbacks
import com.torsavio.hse28_2.basic.model.CategoryItem
import hk.com.squarefoot.app.R

class FilterPickerAdapter(private val context: Context, filters: List<CategoryItem>,
                     orderNum: Boolean) : RecyclerView.Adapter<FilterPickerAdapter.FilterViewHolder>() {
    private val data: List<CategoryItem> = mutableListOf()

    var selectedPosition = RecyclerView.NO_POSITION

    /**
     * toMutableList builds a new list, so later changes to the caller's list don't reach the
     * adapter; every row is redrawn because no finer change is known.
     */
    fun updateFilters(filters: List<CategoryItem>) {
        this.filters = filters.toMutableList()
        notifyDataSetChanged()
    }

    var callbacks: DialogItemCallbacks<CategoryItem>? = null

    fun setOnItemClickListener(click: DialogItemCallbacks<CategoryItem>) {
        callbacks = click
    }

    /**
     * Same as setOnItemClickListener; only the latest callbacks are kept.
     */
    fun setItemCallbacks(click: DialogItemCallbacks<CategoryItem>) = setOnItemClickListener(click)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.custom_dialog_picker_item,
            parent, false)
        return FilterViewHolder(v)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filter = filters[position]

        // Position is zero-based, so the first row reads "1. name".
        if (numbered) {
            holder.titleView.text = (position + 1).toString() + ". " + filter.name
        } else {
            holder.titleView.text = filter.name
        }
        // A null or empty subName hides the subtitle with GONE so it takes no space.
        if (filter.subName?.isNotEmpty() == true) {
            holder.subtitleView.text = filter.subName
            holder.subtitleView.visibility = View.VISIBLE
        } else {
            holder.subtitleView.visibility = View.GONE
        }

        // Every branch sets the icon, colour, typeface and enabled state, because holders are
        // reused and a row would otherwise keep the look of the item it last showed.
        if (filter.isAvailable) {
            holder.container.isEnabled = true
            if (filter.isClickable) {
                holder.checkedIcon.visibility = View.VISIBLE
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_selected))
                holder.titleView.setTypeface(null, Typeface.BOLD)
            } else {
                holder.checkedIcon.visibility = View.INVISIBLE
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_black))
                holder.titleView.setTypeface(null, Typeface.NORMAL)
            }
        } else {
            holder.checkedIcon.visibility = View.INVISIBLE
            holder.titleView.setTypeface(null, Typeface.NORMAL)
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_silver))
            // A disabled container delivers no clicks, so unavailable items never reach the
            // callbacks.
            holder.container.isEnabled = false
        }
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    inner class FilterViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var titleView: TextView = itemView.findViewById(R.id.alert_filter_name)
        var subtitleView: TextView = itemView.findViewById(R.id.alert_filter_sub_name)
        var countView: TextView = itemView.findViewById(R.id.alert_filter_count)
        var checkedIcon: ImageView = itemView.findViewById(R.id.img_checked)
        var container: RelativeLayout = itemView.findViewById(R.id.custom_dialog_picker_item)
        /**
         * The listener is attached once per holder; which item it refers to is worked out only
         * when clicked.
         */
        init {
            bindClickListener(container)
        }

        private fun bindClickListener(view: View) {
            view.setOnClickListener { v: View ->
                onItemClicked(this@FilterPickerAdapter, this@FilterViewHolder, v)
            }
        }

        fun onItemClicked(adapter: FilterPickerAdapter, holder: FilterViewHolder, view: View) {
            if (adapter.callbacks != null) {
                // bindingAdapterPosition is read at click time so the item matches the row's
                // current position; it can be NO_POSITION while the row is being removed, so
                // such clicks are ignored.
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                adapter.callbacks!!.onItemClick(view, position, adapter.filters[position])
            }
        }
    }

    /**
     * Taken from the constructor argument without copying; updateFilters later swaps in a copy.
     */
    var filters: List<CategoryItem> = filters

    private var numbered = orderNum

}
