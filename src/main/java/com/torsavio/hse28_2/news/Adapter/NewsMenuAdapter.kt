/*
 * Supplies a RecyclerView with filter rows, drawn either as text rows or as radio buttons, and one
 * itemType picks the kind for every row. The rows come from filters, and the keys held in
 * selectedIds decide which text rows are drawn bold and dark green. A click on a row's item layout
 * goes to clickCallback with the position, the item and the list size. The first selected text row
 * that gets bound also asks clickCallback to scroll to it, and this happens only once for the
 * adapter's whole life. Radio rows don't fill their own layout; each bind adds a new RadioButton
 * to a RadioGroup that the holder is given.
 */
package com.torsavio.hse28_2.news.Adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import hk.com.squarefoot.app.R

class NewsMenuAdapter(val context: Context) : RecyclerView.Adapter<NewsMenuAdapter.BaseViewHolder<*>>() {
    /**
     * The name view of the most recently bound selected text row, set from
     * TextViewViewHolder.bind; binding an unselected row never clears it.
     */
    var selectedView: TextView? = null
    private var radioGroup: RadioGroup? = null
    enum class ITEMTYPE {
        TEXTVIEW, RADIOBUTTON
    }
    /**
     * When this is null, getItemViewType falls back to ordinal 0, so rows are drawn as text rows.
     */
    var itemType: ITEMTYPE? = null
    // Scroll to the first selected item only once
    private var hasScrolled = false
    /**
     * Assigning a new list redraws every row; each item's key is then checked against selectedIds
     * during bind.
     */
    var filters: List<FilterItem> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }
    var clickCallback: RecyclerviewCallbacks<FilterItem>? = null
    /**
     * Changing this list doesn't redraw rows by itself, so bound rows keep their old styling until
     * the adapter is notified.
     */
    val selectedIds = mutableListOf<String>()
    private val textViews = mutableListOf<TextView>()

    private var selectedPosition = -1

    /**
     * JvmName keeps this from clashing with the getClickCallback getter that the clickCallback
     * property already creates on the JVM.
     */
    @JvmName("getClickCallbackFn") fun getClickCallback(): RecyclerviewCallbacks<FilterItem>? = clickCallback

    @JvmName("getFiltersFn") fun getFilters(): List<FilterItem> = filters

    @JvmName("getSelectedViewFn") fun getSelectedView(): TextView? = selectedView

    fun clearSelectedIds() {
        selectedIds.clear()
    }

    /**
     * A null id is ignored, and an id already present is kept only once, so adding "a" twice
     * leaves ["a"].
     */
    fun addSelectedId(id: String?) {
        if (id != null) {
            if (!selectedIds.contains(id)) {
                selectedIds.add(id)
            }
        }
    }
    /**
     * Flips one id: starting from ["a"], toggling "a" gives [], then toggling "b" gives ["b"]; a
     * null id does nothing.
     */
    fun toggleSelectedId(id: String?) {
        if (id != null) {
            if (selectedIds.contains(id)) {
                selectedIds.remove(id)
            }
            else {
                selectedIds.add(id)

            }
        }
    }
    override fun getItemCount(): Int {
        return filters.size
    }

    /**
     * Every position gets the same type, for example 1 for RADIOBUTTON or 0 when itemType is null.
     */
    override fun getItemViewType(position: Int): Int {
        return itemType?.ordinal ?: 0
    }

    inner class TextViewViewHolder(private val rootView: View) : BaseViewHolder<FilterItem>(rootView) {
        private val nameView: TextView = rootView.findViewById<TextView>(R.id.filter_name)
        private val countView: TextView = rootView.findViewById<TextView>(R.id.filter_count)
        private val itemLayout: LinearLayout = rootView.findViewById(R.id.filter_item_layout)

        init {
            attachClickListener(itemLayout)
        }

        private fun attachClickListener(view: View) {
            view.setOnClickListener { v -> dispatchItemClick(this@NewsMenuAdapter, this@TextViewViewHolder, v) }
        }

        /**
         * Reads the position at click time rather than at bind time, so the item still matches the
         * row after other rows are inserted or removed.
         */
        private fun dispatchItemClick(adapter: NewsMenuAdapter, holder: TextViewViewHolder, view: View) {
            // bindingAdapterPosition is NO_POSITION (-1) once the holder is detached from the
            // adapter, so such clicks are ignored.
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            adapter.clickCallback?.onItemClick(view, position, adapter.filters[position], adapter.filters.size)
        }

        /**
         * Both branches set the color and the typeface because holders are recycled, and a reused
         * row would otherwise keep the previous row's bold green styling.
         */
        fun bind(item: FilterItem) {
            if (selectedIds.contains(item.key)){
                nameView.setTextColor(rootView.context.getColor(R.color.color_green_dark))
                nameView.setTypeface(Typeface.DEFAULT_BOLD)
                setSelectedView(nameView)
                // hasScrolled belongs to the adapter, not the holder, so only the first selected
                // row bound across all filter lists triggers scrollTo.
                if (!hasScrolled){
                    hasScrolled = true
                    clickCallback?.scrollTo(this.bindingAdapterPosition, filters[bindingAdapterPosition])
                }
            }
            else {
                nameView.setTypeface(Typeface.DEFAULT)
                nameView.setTextColor(rootView.context.getColor(R.color.color_black))
            }
            nameView.text = item.value
        }
    }
    @JvmName("setSelectedViewFn") fun setSelectedView(textView: TextView?) {
        selectedView = textView
    }

    /**
     * The radioGroup given here is where this holder's buttons go; the button is not placed inside
     * rootView.
     */
    inner class RadioButtonViewHolder(private val rootView: View, private val radioGroup: RadioGroup) :
        BaseViewHolder<FilterItem>(rootView) {
        private val nameLayout: RelativeLayout = rootView.findViewById<RelativeLayout>(R.id.filter_name)
        private val countView: TextView = rootView.findViewById<TextView>(R.id.filter_count)
        private val itemLayout: LinearLayout = rootView.findViewById<LinearLayout>(R.id.filter_item_layout)

        init {
            attachClickListener(itemLayout)
        }

        private fun attachClickListener(view: View) {
            view.setOnClickListener { v -> dispatchItemClick(this@NewsMenuAdapter, this@RadioButtonViewHolder, v) }
        }

        private fun dispatchItemClick(adapter: NewsMenuAdapter, holder: RadioButtonViewHolder, view: View) {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            adapter.clickCallback?.onItemClick(view, position, adapter.filters[position], adapter.filters.size)
        }

        private var addedButton: RadioButton? = null

        /**
         * Builds a new RadioButton on every bind, with a generated id so the group can tell its
         * buttons apart when tracking the checked one.
         */
        fun bind(item: FilterItem) {
            val radioButtonId = View.generateViewId()
            val radioButton = RadioButton(context)
            radioButton.apply {
                // When the group is laid out horizontally, a width of 0 with weight 1 splits its
                // width evenly among the buttons.
                val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    weight = 1f
                    setMargins(5, 5, 5, 5)
                    gravity = Gravity.CENTER
                }

                id = radioButtonId
                setPadding(15, 15, 15, 15)
                // The button drawable is swapped out for a selector, so only the background
                // selector shows the checked state.
                setButtonDrawable(R.drawable.null_selector)
                setBackgroundResource(R.drawable.green_selector)
                text = item.value
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                // The text color comes from a state list built from two color resources and
                // state_checked, so it follows the button's checked state.
                setTextColor(
                    createColorStateListFromResources(
                        this@NewsMenuAdapter.context,
                        R.color.color_white,
                        R.color.color_black,
                        android.R.attr.state_checked
                    )
                )
                gravity = Gravity.CENTER
                layoutParams = params
            }
            // Each bind replaces the button this holder added earlier, so rebinding a holder
            // leaves one button per holder in the shared group.
            addedButton?.let { radioGroup.removeView(it) }
            radioGroup.addView(radioButton)
            addedButton = radioButton
        }
    }

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * The view type is an ITEMTYPE ordinal. The radio-button branch needs radioGroup to be
     * non-null, since the !! throws otherwise.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
        parent.context.let { context ->
            when (viewType) {
                ITEMTYPE.TEXTVIEW.ordinal -> {
                    LayoutInflater.from(context).inflate(R.layout.news_menu_item_tv, parent, false)
                        .let { TextViewViewHolder(it) }
                }
                ITEMTYPE.RADIOBUTTON.ordinal -> {
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.news_menu_item_rb, parent, false)
                        .let {
                            RadioButtonViewHolder(
                                it,
                                this.radioGroup!!
                            )
                        }
                }
                else -> throw IllegalArgumentException("Invalid view type")
            }
        }

    /**
     * Sends the item to whichever holder subclass was created; any other holder type throws
     * IllegalArgumentException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {

        val item = filters[position]

        return when (holder) {
            is TextViewViewHolder -> holder.bind(item)
            is RadioButtonViewHolder -> holder.bind(item)
            else -> throw IllegalArgumentException()
        }
    }

    @JvmName("setItemTypeFn") fun setItemType(type: ITEMTYPE) {
        this.itemType = type
    }
    /**
     * A null list becomes empty. toMutableList copies the list, so later changes to the caller's
     * list don't reach the adapter.
     */
    @JvmName("setFiltersFn") fun setFilters(filters: List<FilterItem>?) {
        this.filters = filters?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }
    @JvmName("setClickCallbackFn") fun setClickCallback(click : RecyclerviewCallbacks<FilterItem>) {
        this.clickCallback = click
    }

}
