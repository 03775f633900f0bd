/*
 * Adapter that shows the map's facility types either as icon-and-title tabs or as buttons in one
 * shared RadioGroup, chosen once through configure. Selection is tracked by selectedKey, which is
 * an item's type string. The adapter also keeps the title, icon and underline views of the
 * highlighted tab, so a tap can recolor the old and new tabs directly without rebinding. setItems
 * replaces the list and refreshes every row, while selectItem rebinds only the old and new rows.
 * Every tap is reported through callback.
 */
package com.torsavio.hse28_2.basic.controller.Map

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.spToPx
import hk.com.squarefoot.app.R

class MapMenuAdapter(val context: Context): RecyclerView.Adapter<MapMenuAdapter.BaseViewHolder<*>>() {
    /**
     * The ordinal is used as the RecyclerView view type, so reordering these constants changes
     * which holder is created for a given type.
     */
    enum class ITEMTYPE {
        TEXTVIEW, RADIOBUTTON
    }

    /** The nearby facility types the map's menu knows, in menu order, with their icons. */
    object MenuData {
        /**
         * Builds the list in a fixed order, pairing each type key with its display name. The first
         * and second values from getCategoryIcons fill the last two ItemTypeInfo arguments. The
         * keys are compared exactly against selectedKey, so their case matters.
         */
        fun allItems(): List<ItemTypeInfo> = listOf(
            "MTR" to "MTR", "SCHOOL" to "School", "BANK" to "Bank", "HOSPITAL" to "Hospital", "MALL" to "Mall",
            "RESTAURANT" to "Restaurant", "supermarket" to "Supermarket", "KMB_BUS" to "Bus", "ESTATE" to "Estate"
        ).map { (type, name) ->
            val icons = com.torsavio.hse28_2.basic.model.getCategoryIcons(type)
            ItemTypeInfo(type, name, icons.first, icons.second)
        }
    }
    /**
     * A value of 0 gives each tab padding and its natural width; any other value fixes each tab to
     * that many pixels wide.
     */
    private var tabWidth = 0
    /**
     * When true, an underline marks the selected tab, and tapping the selected tab does not clear
     * the selection.
     */
    private var showSelectedUnderLine: Boolean = false
    private var itemType: ITEMTYPE? = null
    /**
     * Null means no item is selected; otherwise it holds the type of the highlighted item.
     */
    var selectedKey: String? = null
        private set
    /**
     * These are the views that are currently highlighted, kept so the click handler can dim them
     * when another tab is chosen.
     */
    private var selectedTitle: TextView? = null
    private var selectedIcon: ImageView? = null
    private var selectedUnderLine: View? = null

    /**
     * Call this before the RecyclerView creates holders, because getItemViewType reads itemType; a
     * null itemType falls back to 0, which is the TEXTVIEW ordinal.
     */
    fun configure(type: ITEMTYPE, tabWidth : Int, showSelectedUnderLine: Boolean = false){
        this.itemType = type
        this.tabWidth = tabWidth
        this.showSelectedUnderLine = showSelectedUnderLine
    }

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    var items: List<ItemTypeInfo> = listOf()
        private set
    private var titleViews: List<TextView> = ArrayList()
    private var selectedPosition = -1
    var callback: RecyclerviewCallbacks<ItemTypeInfo>? = null
        private set
    private var radioGroup: RadioGroup? = null
    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * Every position returns the same view type, so a single list never mixes the two styles.
     */
    override fun getItemViewType(position: Int): Int {
        return itemType?.ordinal ?: 0
    }
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = items[position]
        when (holder) {
            is TextViewHolder -> holder.bind(item)
            is RadioButtonViewHolder -> holder.bind(item)
            else -> throw IllegalArgumentException()
        }
    }
    /**
     * The viewType is matched against the ordinals that getItemViewType returns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val context = parent.context
        return when(viewType){
            ITEMTYPE.TEXTVIEW.ordinal -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.map_menu_item, parent, false)
                TextViewHolder(itemView)
            }
            ITEMTYPE.RADIOBUTTON.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.news_menu_item_rb, parent, false)
                // Every radio holder receives the same adapter-level group instance.
                RadioButtonViewHolder(itemView, radioGroup!!)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    inner class TextViewHolder(view: View) : BaseViewHolder<ItemTypeInfo>(view){
        private val titleView: TextView = view.findViewById(R.id.tab_title)
        private val iconView: ImageView = view.findViewById(R.id.iv_icon)
        private val underLineView: View = view.findViewById(R.id.v_menu_under_line)
        /**
         * Loads the icon through Glide, center-cropped and decoded as RGB_565, then colors the
         * title and icon green or gray depending on whether this item's type equals selectedKey.
         */
        fun bind(item: ItemTypeInfo) {
            Glide.with(iconView.context)
                .load(item.icon)
                .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                .into(iconView)
            iconView.visibility = View.VISIBLE
            if (selectedKey == item.type) {
                // Only the first bind of the selected item calls scrollTo and onItemClick. Nothing
                // here clears hasScrolled, so later binds of that row only apply the highlight.
                if(!hasScrolled){
                    hasScrolled = true
                    callback?.scrollTo(bindingAdapterPosition, items[bindingAdapterPosition])
                    callback?.onItemClick(itemView, bindingAdapterPosition, items[bindingAdapterPosition], items.size)
                }
                titleView.setTextColor(itemView.context.getColor(R.color.color_hse28green))
                iconView.setColorFilter(context.getColor(R.color.color_hse28green))
                // Remembering these views lets a tap on another tab dim this one without calling
                // notify.
                selectedTitle = titleView
                selectedIcon = iconView
                selectedUnderLine = underLineView
                if (showSelectedUnderLine) {
                    underLineView.visibility = View.VISIBLE
                }
            } else {
                if (showSelectedUnderLine) {
                    underLineView.visibility = View.INVISIBLE
                }
                iconView.setColorFilter(context.getColor(R.color.color_LightDarkGray))
                titleView.setTextColor(itemView.context.getColor(R.color.color_LightDarkGray))
            }
            titleView.text = item.name

            // With no fixed width, the tab gets 14dp of horizontal padding and 3sp of vertical
            // padding. Otherwise its width is fixed and its height wraps, and new LinearLayout
            // params replace the old ones on every bind.
            if(tabWidth == 0){
                itemView.setPadding(
                    dpToPxInt(context, 14),
                    spToPx(context, 3f),
                    dpToPxInt(context, 14),
                    spToPx(context, 3f)
                )
            }else{
                itemView.layoutParams = LinearLayout.LayoutParams(
                    tabWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            // post runs after layout, so the logged height is the measured one.
            itemView.post {
                Log.d("CLASS_NAME", "hardcode :R ${itemView.height}" )
            }
            // The listener is replaced on each bind, so it always captures the item currently
            // bound to this holder.
            itemView.setOnClickListener(object : ThrottledClickListener(){
                override fun onThrottledClick(v: View) {
                    // Tapping a different tab dims the remembered views and highlights this one.
                    // For example, with "MTR" selected, tapping Bank turns MTR gray and Bank
                    // green, and sets selectedKey to "BANK".
                    if (selectedKey != item.type) {
                        selectedTitle?.setTextColor(v.context.getColor(R.color.color_LightDarkGray))
                        selectedIcon?.setColorFilter(v.context.getColor(R.color.color_LightDarkGray))
                        if (showSelectedUnderLine) {
                            selectedUnderLine?.visibility = View.INVISIBLE
                            underLineView.visibility = View.VISIBLE
                        }
                        titleView.setTextColor(v.context.getColor(R.color.color_hse28green))
                        iconView.setColorFilter(v.context.getColor(R.color.color_hse28green))
                        selectedTitle = titleView
                        selectedIcon = iconView
                        selectedUnderLine = underLineView
                        selectedKey = item.type
                    }else if(selectedKey == item.type && !showSelectedUnderLine){
                        selectedTitle = null
                        selectedIcon = null
                        selectedUnderLine = null
                        selectedKey = null

                        titleView.setTextColor(v.context.getColor(R.color.color_LightDarkGray))
                        iconView.setColorFilter(v.context.getColor(R.color.color_LightDarkGray))
                        if (showSelectedUnderLine) {
                            underLineView.visibility = View.INVISIBLE
                        }
                    }


                    // The callback fires on every tap, including one that clears the selection.
                    // The receiver can read selectedKey to tell which case happened.
                    callback?.onItemClick(v, bindingAdapterPosition, items[bindingAdapterPosition], items.size)
                }
            })
        }
    }

    private var hasScrolled: Boolean = false

    /**
     * All holders add their buttons to the one shared RadioGroup, so the group holds one button
     * per holder.
     */
    inner class RadioButtonViewHolder(view: View, private val radioGroup: RadioGroup) : BaseViewHolder<ItemTypeInfo>(view){
        private val filterNameLayout:RelativeLayout = view.findViewById(R.id.filter_name)
        private val countView: TextView = view.findViewById(R.id.filter_count)
        private val itemLayout: LinearLayout = view.findViewById(R.id.filter_item_layout)
        /**
         * This is the button this holder last added to the shared group. It is removed on rebind,
         * so a recycled holder does not leave an extra button behind.
         */
        private var addedButton: RadioButton? = null
        /**
         * The click listener is set once. It reads bindingAdapterPosition when clicked, so it
         * follows whatever item the holder is currently bound to.
         */
        init {
            setOnItemClick(itemLayout)
        }
        private fun setOnItemClick(view: View){
            view.setOnClickListener {
                callback?.onItemClick(it, bindingAdapterPosition, items[bindingAdapterPosition], items.size)
            }
        }
        /**
         * Each bind creates a new button with a freshly generated id. A width of 0 with weight 1
         * splits the group's width evenly, and the margins and padding are raw pixels, not dp.
         */
        fun bind(item: ItemTypeInfo){
            addedButton?.let { radioGroup.removeView(it) }
            val id = View.generateViewId()
            val radioButton = RadioButton(context).apply{
                val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.weight = 1f
                params.setMargins(5,5,5,5)
                params.gravity = Gravity.CENTER
                this.id = id
                setPadding(15,15,15,15)
                setButtonDrawable(R.drawable.null_selector)
                setBackgroundResource(R.drawable.green_selector)
                text = item.name
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(createColorStateListFromResources(context, R.color.color_white, R.color.color_black, android.R.attr.state_checked))
                gravity = Gravity.CENTER
                layoutParams = params
            }
            radioGroup.addView(radioButton)
            addedButton = radioButton
        }

    }
    @SuppressLint("NotifyDataSetChanged")
    fun selectItem(position: Int) {
        selectedPosition = position
        // The old row is looked up before selectedKey is overwritten. For example, with "BANK" at
        // index 2, selectItem(0) rebinds rows 2 and 0. If no row matches, oldPosition is -1 and
        // only the new row is rebound. Position must be in range, or items[position] throws.
        val oldPosition = items.indexOfFirst { it.type == selectedKey }
        selectedKey = items[position].type
        if (oldPosition >= 0 && oldPosition != position) {
            notifyItemChanged(oldPosition)
        }
        notifyItemChanged(position)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(filters: List< ItemTypeInfo>?) {
        val newItems: MutableList<ItemTypeInfo> = mutableListOf<ItemTypeInfo>()
        if(filters != null){
            items = filters.toMutableList()
            notifyDataSetChanged()
            return
        }
        items = newItems.toMutableList()
        notifyDataSetChanged()
    }

    fun setCallback(click: RecyclerviewCallbacks<ItemTypeInfo>) {
        this.callback = click
    }

    /**
     * This triggers no notify, so the key takes effect on the next bind. If it is set before
     * setItems, the first bind of that item scrolls to it and reports it once.
     */
    fun setSelectedKeyValue(selected: String) {
        selectedKey = selected
    }

}
