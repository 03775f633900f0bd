/*
 * Shows a picker's options as RecyclerView rows and passes each throttled row tap, with its
 * position and item, to the callback set through setItemCallbacks. The rows come from the form
 * item's options, and readOnly turns on numbered names. Each CategoryItem has two flags:
 * isAvailable picks the text color, and isClickable shows the check mark. The public methods
 * change these flags on the shared items and then ask RecyclerView to rebind the affected rows.
 */
package app.form2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.FormCustomView.DialogItemCallbacks
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.PickerFormItem
import hk.com.squarefoot.app.R

class FilterPickerAdapter2(private val context: Context, model: PickerFormItem) : RecyclerView.Adapter<FilterPickerAdapter2.ViewHolder>() {
    /**
     * Holds one row's views. The click listener is attached once here rather than on every bind,
     * so it reads the row's current position at tap time.
     */
    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val nameView: TextView = itemView.findViewById(R.id.alert_filter_name)
        val subNameView: TextView = itemView.findViewById(R.id.alert_filter_sub_name)
        val countView: TextView = itemView.findViewById(R.id.alert_filter_count)
        val checkedView: ImageView = itemView.findViewById(R.id.img_checked)
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.custom_dialog_picker_item)

        init {
            bindClick(itemLayout)
        }

        private fun bindClick(item: View) {

            item.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    val position = bindingAdapterPosition
                    // A tap can arrive after the row was removed or before the adapter has laid
                    // out a change. In that case there is no valid position, so the tap is dropped
                    // instead of indexing items.
                    if (position == RecyclerView.NO_POSITION) return
                    this@FilterPickerAdapter2.clickCallback?.onItemClick(v, position, this@FilterPickerAdapter2.items[position])
                }
            })
        }
    }

    var items: List<CategoryItem> = ArrayList()
    var selectedIds: List<String> = ArrayList()
    var selectedPosition: Int = -1
    var clickCallback: DialogItemCallbacks<CategoryItem>? = null
    fun setItemCallbacks(callbacks: DialogItemCallbacks<CategoryItem>) { clickCallback = callbacks }

    private var numbered = false

    /**
     * Finds the first item whose id contains "ALL", so an id like "ALL_X" also matches. If that
     * item is checked, its check is cleared, every row is rebound and the method returns true. It
     * returns false when no such item exists or the item was already unchecked.
     */
    fun clearAllIfSelected(): Boolean {
        val allItem = items?.firstOrNull {
            it.id?.contains("ALL") == true
        }
        if (allItem?.isClickable ?: false) {
            allItem?.isClickable = false
            notifyDataSetChanged()
            return true
        } else {
            return false
        }
    }

    /**
     * Grays out the first option, in list order, whose id is not exactly "ALL" or "CUSTOM", and
     * rebinds only that row. At least one such option must exist, because first() throws on an
     * empty list. Nothing happens if that option is already unavailable.
     */
    fun disableFirst() {
        val firstItems = items.filter { it.id != "ALL" && it.id != "CUSTOM" }
        if (firstItems.first().isAvailable) {
            val item = firstItems.first()
            item.isAvailable = false

            val indexToChange = items.indexOf(item)
            notifyItemChanged(indexToChange);
        }
    }

    /**
     * Works like disableFirst but on the last such option: with options ALL, A, B, CUSTOM it grays
     * out B, at index 2.
     */
    fun disableLast() {
        val firstItems = items.filter { it.id != "ALL" && it.id != "CUSTOM" }
        if (firstItems.last().isAvailable) {
            val item = firstItems.last()
            item.isAvailable = false

            val indexToChange = items.indexOf(item)
            notifyItemChanged(indexToChange);
        }
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        if (numbered) {
            holder.nameView.text = "${position + 1}. ${item.name}"
        } else {
            holder.nameView.text = item.name
        }

        if (!item.subName.isNullOrEmpty()) {
            holder.subNameView.text = item.subName
            holder.subNameView.visibility = View.VISIBLE
        } else {
            holder.subNameView.visibility = View.GONE
        }

        // Four states are possible. Available and clickable gives the selected color with the
        // check. Available only gives black with no check. Unavailable gives light gray, with the
        // check still following isClickable. INVISIBLE keeps the check's space so names stay
        // aligned.
        if (item.isAvailable) {
            if (item.isClickable) {
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_selected))
                holder.checkedView.visibility = View.VISIBLE
            } else {
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_black))
                holder.checkedView.visibility = View.INVISIBLE
            }
        } else {
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_LightGray))
            if (item.isClickable) {
                holder.checkedView.visibility = View.VISIBLE
            } else {
                holder.checkedView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * This block must stay below the property declarations. Kotlin runs initializers in file
     * order, so if it were placed earlier, the defaults for items and numbered would overwrite
     * these values.
     */
    init {
        this.items = model.options
        this.numbered = model.readOnly
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_dialog_picker_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun replaceItems(filters: List<CategoryItem>) {
        // All rows are refreshed, so a new list that is shorter or longer than the old one
        // also updates the row count.
        items = filters.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Makes every row available without touching isClickable, so check marks stay as they were.
     */
    fun selectAll() {
        items?.forEachIndexed { index, filterItem ->
            filterItem.isAvailable = true
        }
        notifyItemRangeChanged(0, items.size)
    }

    /**
     * Keeps the check only on items whose id contains "ALL" and clears it on all others.
     * Availability is left unchanged.
     */
    fun enableAllOnly() {
        items?.forEachIndexed { index, filterItem ->
            if (filterItem.id?.contains("ALL") == true) {
                filterItem.isClickable = true
            } else {
                filterItem.isClickable = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Works like enableAllOnly but keeps the check only on ids containing "CUSTOM".
     */
    fun enableCustomOnly() {
        items?.forEachIndexed { index, filterItem ->
            if (filterItem.id?.contains("CUSTOM") == true) {
                filterItem.isClickable = true
            } else {
                filterItem.isClickable = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Unlike selectAll, this also checks every item.
     */
    fun enableAll() {
        items?.forEachIndexed { index, filterItem ->
            filterItem.isAvailable = true
            filterItem.isClickable = true
        }
        notifyItemRangeChanged(0, items.size)
    }
}
