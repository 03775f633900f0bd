/*
 * Shows the filter options of one menu as a list, marks the rows that match the current selection,
 * and runs tutorial steps on certain rows. updateMenu loads the rows and the menu identity, then
 * triggers a full rebind. applySelectedFilters, resetFilters and the other selection methods
 * change what onBindViewHolder paints red and bold. Row taps go through clickCallback with the
 * item, menuIndex, highlightedView and the menuViews list for the current menuType. The adapter
 * registers itself as the showcase delegate, so the showcase's close() reaches the dismiss
 * callback.
 */
package furniture.list

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.MaterialShowcase
import com.torsavio.hse28_2.basic.model.MaterialShowcase.CASESTEP
import com.torsavio.hse28_2.basic.model.MaterialShowcaseDelegate
import com.torsavio.hse28_2.furniture.viewmodel.RecyclerviewCallbacks

import hk.com.squarefoot.app.R

import io.blushine.android.ui.showcase.MaterialShowcaseView
import io.blushine.android.ui.showcase.ShowcaseListener

import prefs.AppPreferences
import reporting.ErrorReporter

/**
 * The constructor context supplies the colours and the "all" string used while binding, so it must
 * stay valid as long as the adapter.
 */
class MenuAdapter(
    private val context: Context
) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>(), MaterialShowcaseDelegate {
    var menuType: String? = null
        private set

    /**
     * Maps a menu index to the filters chosen under it. Only the entry whose key equals menuIndex
     * can highlight rows, and a null or empty map highlights nothing.
     */
    private var selectedFilters: MutableMap<String, List<FilterItem>>? = null

    var items: List<FilterItem> = emptyList()
        private set

    private var resetRequested = false

    /**
     * Compared against the keys of selectedFilters and against "locations" and "price" to pick a
     * tutorial branch. It stays empty until updateMenu is called.
     */
    var menuIndex = ""
        private set
    /**
     * Set to true only when the selection map is null or empty, or after resetFilters. While true,
     * the row whose value contains the "all" string is painted red and bold.
     */
    private var noSelection = false
    private var dismissCallback: (() -> Unit)? = null
    private val menuViews: MutableMap<String, MutableList<TextView>> = mutableMapOf()
    /**
     * The last bound row that matched the selection. It is only overwritten when another matching
     * row is bound, and it is passed to the click callback.
     */
    var highlightedView: View? = null
        private set
    private var lastPosition = -1
    /**
     * The adapter position that each tutorial step's row must occupy. For example, LocSelect
     * attaches only when the "hk" row is bound at position 1, and PriceSelectMutil only when key
     * "4" is at position 4.
     */
    private var stepPositions: MutableMap<CASESTEP, Int> = mutableMapOf(
        CASESTEP.LocSelect to 1,
        CASESTEP.LocSelectSub to 1,
        CASESTEP.PriceSelect to 1,
        CASESTEP.PriceSelectMutil to 4,
        )
    private var showcase: MaterialShowcase? = null

    /**
     * Becoming the delegate lets the shared showcase call close() on this adapter.
     */
    init {
        showcase = MaterialShowcase.getInstance()
        showcase?.delegate = this
    }

    /**
     * Does nothing when no dismiss callback has been set.
     */
    override fun close() {
        dismissCallback?.invoke()
    }

    override fun getItemCount() = items.size

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = items[position]

        holder.nameText.text = item.value
        // Holders are recycled, so colour and typeface are reset first. Otherwise a row bound
        // earlier as selected would keep its red bold text.
        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_black))
        holder.nameText.typeface = Typeface.DEFAULT

        // Items with children show the arrow icon
        if ((item.children?.size ?: 0) > 0) {
            holder.closeIcon.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without children
            // line up.
            holder.closeIcon.visibility = View.INVISIBLE
        }

        // A null remarks value shows as an empty count.
        holder.countText.text = item.remarks ?: ""

        // Highlight the item when it or one of its children is selected
        if (item.value.orEmpty().contains(context.resources.getString(R.string.menu_all_option)) && noSelection) {
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_fire_red))
            holder.nameText.typeface = Typeface.DEFAULT_BOLD
        } else {
            // A row matches when its key equals the selected key, with null read as empty, and its
            // value contains the selected value. Containment is used rather than equality. For
            // example, a selected value "A" under the same key also marks a row valued "A B".
            selectedFilters?.forEach { (selectedFilterIndex, selectedFilterList) ->
                selectedFilterList.forEach { selectedFilter ->
                    if (menuIndex == selectedFilterIndex && item.key.orEmpty() == selectedFilter.key.orEmpty() && item.value.orEmpty().contains(
                            selectedFilter.value.orEmpty()
                        )
                    ) {
                        holder.nameText.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_fire_red
                            )
                        )
                        holder.nameText.typeface = Typeface.DEFAULT_BOLD
                        highlightedView = holder.itemView
                    }
                    // A parent row is also marked when any of its children matches, so a chosen
                    // sub-option shows through its parent.
                    val submenu = item.children
                    if (!submenu.isNullOrEmpty()) {
                        submenu.forEach { submenuItem ->
                            if (menuIndex == selectedFilterIndex && submenuItem.value.orEmpty().contains(selectedFilter.value.orEmpty()) && submenuItem.key.orEmpty() ==
                                    selectedFilter.key.orEmpty()
                            ) {
                                holder.nameText.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.color_fire_red
                                    )
                                )
                                holder.nameText.typeface = Typeface.DEFAULT_BOLD
                                highlightedView = holder.itemView
                            }
                        }
                    }
                }
            }
        }

        // MaterialShowcase
        if (!AppPreferences.getBoolean("menuTutorial", false)) {
            if (menuIndex == "locations" && item.key == "hk") {
                var currentStep = CASESTEP.LocSelect
                if (stepPositions[currentStep] == position) {
                    if (showcase?.isPending( currentStep ) == true) {
                        // Local to this bind, so a dismiss that follows a target press does not
                        // click the row a second time.
                        var isClicked = false
                        showcase?.attachStep(currentStep, holder.nameText, object : ShowcaseListener {
                            override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {

                            }
                            override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
                                if (isClicked != true) {
                                    // Dismissing without tapping still clicks the row after 50 ms,
                                    // so the flow moves on as if the user had chosen it.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        holder.itemLayout.performClick()
                                    }, 50)
                                }
                            }
                            override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView) {

                            }

                            override fun onTargetPressed(showcaseView: MaterialShowcaseView) {
                                isClicked = true
                                Handler(Looper.getMainLooper()).postDelayed({
                                    holder.itemLayout.performClick()
                                }, 50)
                            }
                        })
                        showcase?.showStep( currentStep )
                    }
                }
            }
            else if (menuIndex == "locations" && item.key == "121") {
                // Dismissing this step clicks the row and then shows LocConfirm. Pressing the
                // target shows LocConfirm without clicking the row.
                var currentStep = CASESTEP.LocSelectSub
                if (stepPositions[currentStep] == position) {
                    if (showcase?.isPending( currentStep ) == true) {
                        var isClicked = false
                        showcase?.attachStep(currentStep, holder.nameText, object : ShowcaseListener {
                            override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {

                            }
                            override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
                                if (isClicked != true) {
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        holder.itemLayout.performClick()
                                    }, 50)
                                    showcase?.showStep(CASESTEP.LocConfirm)
                                }
                            }
                            override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView) {

                            }

                            override fun onTargetPressed(showcaseView: MaterialShowcaseView) {
                                if (isClicked != true) {
                                    isClicked = true
                                    showcase?.showStep(CASESTEP.LocConfirm)

                                }
                            }
                        })
                        // Unlike the other steps, this one is shown after a 200 ms delay instead
                        // of straight after attaching.
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                showcase?.showStep( CASESTEP.LocSelectSub )
                            }, 200
                        )
                    }
                }
            }
            else if (menuIndex == "price" && item.key == "1") {
                // Both dismissing and pressing the target move on to PriceSelectMutil, but only
                // dismissing also clicks the row.
                var currentStep = CASESTEP.PriceSelect
                if (stepPositions[currentStep] == position) {
                    if (showcase?.isPending( currentStep ) == true) {
                        var isClicked = false
                        showcase?.attachStep(currentStep, holder.nameText, object : ShowcaseListener {
                            override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {

                            }
                            override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
                                if (isClicked != true) {
                                    isClicked = true
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        holder.itemLayout.performClick()
                                    }, 50)
                                    showcase?.showStep(CASESTEP.PriceSelectMutil)
                                }
                            }
                            override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView) {

                            }

                            override fun onTargetPressed(showcaseView: MaterialShowcaseView) {
                                if (isClicked != true) {
                                    isClicked = true
                                    showcase?.showStep(CASESTEP.PriceSelectMutil)
                                }
                            }
                        })
                        showcase?.showStep( currentStep )
                    }
                }
            }
            else if (menuIndex == "price" && item.key == "4") {
                // No showStep call here: this step is shown by the PriceSelect listeners once it
                // has been attached. It then hands on to PriceSelectMin in the same way.
                var currentStep = CASESTEP.PriceSelectMutil
                if (stepPositions[currentStep] == position) {
                    if (showcase?.isPending( currentStep ) == true) {
                        var isClicked = false
                        showcase?.attachStep(currentStep, holder.nameText, object : ShowcaseListener {
                            override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {

                            }
                            override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
                                if (isClicked != true) {
                                    isClicked = true
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        holder.itemLayout.performClick()
                                    }, 50)
                                    showcase?.showStep(CASESTEP.PriceSelectMin)
                                }
                            }
                            override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView) {

                            }

                            override fun onTargetPressed(showcaseView: MaterialShowcaseView) {
                                if (isClicked != true) {
                                    isClicked = true
                                    showcase?.showStep(CASESTEP.PriceSelectMin)
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.menu_list_row,
            parent,
            false
        )
        return MenuViewHolder(view)
    }

    /**
     * Stores the caller's map by reference and rebinds every row. noSelection becomes true for a
     * null or empty map.
     */
    fun applySelectedFilters(selectedFilters: MutableMap<String, List<FilterItem>>?) {
        this.noSelection = if ((selectedFilters?.size ?: 0) <= 0) true else false
        this.selectedFilters = selectedFilters
        notifyDataSetChanged()
    }

    /**
     * Unlike applySelectedFilters, this changes neither noSelection nor the rows already bound.
     * The new map only takes effect on the next bind.
     */
    fun setSelectedFilters(selectedFilters: MutableMap<String, List<FilterItem>>?) {
        this.selectedFilters = selectedFilters
    }

    /**
     * Clears the stored map in place, which also empties the map object the caller passed in
     * earlier. It then rebinds, so only the "all" row stays highlighted.
     */
    fun resetFilters() {
        noSelection = true
        resetRequested = true
        this.selectedFilters?.clear()
        notifyDataSetChanged()
    }

    fun setDismissCallback(dismissCallback: (() -> Unit)?) {
        this.dismissCallback = dismissCallback
    }

    /**
     * A null list becomes an empty one, and the rows are copied into a new list. The menuViews
     * entry for this menuType is replaced with a new empty list before the full rebind.
     */
    fun updateMenu(filterList: List<FilterItem>?, menuType: String, menuIndex: String) {
        this.items = (filterList ?: mutableListOf()).toMutableList()
        this.menuType = menuType
        this.menuIndex = menuIndex
        this.menuViews[menuType] = mutableListOf<TextView>()
        notifyDataSetChanged()
    }

    /**
     * While this is null, row taps do nothing.
     */
    private var clickCallback: RecyclerviewCallbacks<FilterItem>? = null

    fun getClickCallback(): RecyclerviewCallbacks<FilterItem>? = clickCallback

    fun setClickCallback(click: RecyclerviewCallbacks<FilterItem>) {
        clickCallback = click
    }

    fun clearItems() {
        this.items = arrayListOf()
        notifyDataSetChanged()
    }

    /**
     * Leaves noSelection unchanged, so whether the "all" row is highlighted after the rebind
     * depends on the last apply or reset.
     */
    fun clearSelectedFilters() {
        this.selectedFilters?.clear()
        notifyDataSetChanged()
    }

    /**
     * Only position 0 is rebound. With noSelection now false, a row there whose value contains the
     * "all" string loses its red bold, while the other rows keep their current paint.
     */
    fun refreshFirstItem() {
        this.noSelection = false
        this.resetRequested = true
        notifyItemChanged(0)
    }

    /**
     * An inner class so the click handler can read the adapter's current items, menuIndex and
     * highlightedView when a tap happens, not when the holder is created.
     */
    inner class MenuViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val nameText: TextView = itemView.findViewById(R.id.alert_filter_name)
        val countText: TextView = itemView.findViewById(R.id.alert_filter_count)
        val closeIcon: ImageView = itemView.findViewById(R.id.iv_across)
        val itemLayout: LinearLayout = itemView.findViewById(R.id.alert_filter_item_layout)

        init {
            // The listener is set once per holder. The position is looked up on each tap, so
            // recycled holders report their current row.
            bindClickListener(itemLayout)
        }

        private fun bindClickListener(view: View) {
            view.setOnClickListener {
                onItemClicked(this@MenuAdapter, this, it)
            }
        }

        /**
         * bindingAdapterPosition can be -1 while the holder is detached or an update is pending.
         * The resulting index exception, or any exception from the callback, is caught and
         * reported instead of crashing.
         */
        private fun onItemClicked(adapter: MenuAdapter, holder: MenuViewHolder, view: View) {
            try {
                adapter.getClickCallback()?.onItemClick(
                    view,
                    holder.bindingAdapterPosition,
                    adapter.items[holder.bindingAdapterPosition],
                    adapter.items.size,
                    adapter.menuIndex,
                    adapter.highlightedView,
                    adapter.menuViews[adapter.menuType] ?: mutableListOf()
                )
            } catch (e: Exception) {
                ErrorReporter.getInstance().logException(e)
            }
        }
    }
}
