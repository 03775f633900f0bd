/*
 * Lays out a row of filter menu headers in a RecyclerView. Each cell is sized from the screen
 * width so that up to five headers fill it, and a sortBy header takes half a share. setFilters
 * copies the list, computes the widths and refreshes, so setMargin must run before it for the
 * margin to count. Each bind styles the header by selection and hands the cell to
 * FilterMenuController.setupMenuItem. It also attaches MaterialShowcase tutorial steps driven by
 * AppPreferences flags, and dismissing a Location or Price step posts a click on that header's
 * layout.
 */
package app.menu2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.MaterialShowcase
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.intToDensityPixels
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import io.blushine.android.ui.showcase.MaterialShowcaseView
import io.blushine.android.ui.showcase.ShowcaseListener
import io.blushine.android.ui.showcase.MaterialShowcaseSequence
import io.blushine.android.ui.showcase.ShowcaseConfig
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class MenuListAdapter(context: Context, popupVC: FilterMenuController?) : RecyclerView.Adapter<MenuListAdapter.MenuBaseViewHolder<*>>() {
    /**
     * Cached width in pixels for every cell that is not sortBy. A value of 0 means setFilters will
     * recompute it.
     */
    private var itemWidth = 0
    /**
     * Width of the sortBy cell. It is only written when a sortBy item is present and otherwise
     * keeps its earlier value.
     */
    private var firstItemWidth = 0
    /**
     * Pixels taken off the screen width before it is split among items. setMargin writes it.
     */
    private var margin = 0
    private var filters: List<MenuItem> = emptyList()
    /**
     * Makes the LastHistory step attach at most once per adapter instance. The first bind that
     * qualifies clears it.
     */
    private var tutorialPending = true
    /**
     * With more items than this, or with none, each cell gets a fixed fifth of the screen less 26
     * passed through intToDensityPixels.
     */
    private val maxVisible = 5
    private var context: Context? = context
    private var popupVC: FilterMenuController? = popupVC
    /**
     * Read once at construction, and first is used as the width. A null pair is treated as width
     * 0.
     */
    private var screenSize: Pair<Int, Int>? = getScreenSize(context)
    private var isEnglish: Boolean = false
    private val showcaseSequence: MaterialShowcaseSequence

    /**
     * Base holder type the adapter is declared over. onBindViewHolder binds only
     * FilterMenuViewHolder instances.
     */
    open abstract class MenuBaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holder for a menu_item.xml view; bind() is called from onBindViewHolder().
     */
    inner class FilterMenuViewHolder(val view: View) : MenuBaseViewHolder<MenuItem>(view) {
        private var titleView: TextView = view.findViewById<TextView>(R.id.tv_menu_cat)
        private var underline: View = view.findViewById<View>(R.id.v_menu_under_line)
        var itemLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.tv_menu_item_layout)
            private set

        /**
         * bind() method binds data content from MenuItem class
         */
        fun bind(item: MenuItem) {
            /**
             * Width of the menu item; the sortBy item has its own width
             */
            itemLayout.layoutParams.apply {
                if (item.menuFieldsItem.field=="sortBy") {
                    width = firstItemWidth.toInt()
                } else {
                    width = itemWidth.toInt()
                }

                // Reassigning the params makes the view take the new width. Changing the fields
                // alone would not request a layout.
                itemLayout.layoutParams = this
            }

            /**
             * Set title of item
             */
            titleView.text = item.menuFieldsItem.fieldName
            val drawableSortDown = R.drawable.sort_down_2
            val sortByIcon = R.drawable.sort_by
            val colorBlack = R.color.color_black
            val colorSelected = R.color.color_selected
            /**
             * Style the title by whether the menu is selected or not.
             */
            if (item.isSelect) {
                /**
                 * Tutorial at property previous history menu only
                 */
                if (item.menuFieldsItem.field!="mainType" && AppPreferences.getBoolean("property_previous_search_history_Tutoria_show", false) && tutorialPending) {
                    MaterialShowcase.create()?.attachStep(MaterialShowcase.CASESTEP.LastHistory, titleView, TutorialDismissListener())
                    // If the menu tutorial is already done, the step is marked pending and shown
                    // at once. Otherwise it only stays attached.
                    if (AppPreferences.getBoolean("menuTutorial", false)) {
                        MaterialShowcase.pendingSteps[MaterialShowcase.CASESTEP.LastHistory] = true
                        MaterialShowcase.create()?.showStep(MaterialShowcase.CASESTEP.LastHistory)
                    }
                    tutorialPending = false
                }
                // sortBy items get the sort_by icon with arguments 15 and 1. Other items get
                // sort_down_2 with 14 and 3 plus the global typeface flag. Selected items use
                // color_selected for both colours, and unselected items that are not sortBy use
                // light grey for the first colour.
                if (item.menuFieldsItem.field=="sortBy") {
                    applyTextViewStyleDefaults(titleView, itemView.context, colorSelected, colorSelected, sortByIcon, 15, 1)
                } else {
                    applyTextViewStyleDefaults(titleView, itemView.context, colorSelected, colorSelected, drawableSortDown, 14, 3, useInglobalTypeface = true)
                }
            } else {
                if (item.menuFieldsItem.field=="sortBy") {
                    applyTextViewStyleDefaults(titleView, itemView.context, colorBlack, colorBlack, sortByIcon, 15, 1)
                } else {
                    applyTextViewStyleDefaults(titleView, itemView.context, R.color.color_LightGray, colorBlack, drawableSortDown, 14, 3, useInglobalTypeface = true)
                }
            }
            // Passes the holder's current adapter position along with the cell and its underline.
            // With a null controller this call is skipped.
            popupVC?.setupMenuItem(containerConstraintLayout = itemLayout, menuType = item.menuFieldsItem.field, strArray = itemLayout, hasSubmenu = item.morePopup, underline = underline, globalPosition = bindingAdapterPosition, disableMenuArray = item.menuFieldsItem.disableMenuArray)

            // Location and Price steps are attached only while the menu tutorial is unfinished and
            // the controller has an activity. Positions 0 and 1 also need a non-null
            // disableMenuArray.
            if (!AppPreferences.getBoolean("menuTutorial", false) && popupVC?.activity != null) {
                bindingAdapterPosition.apply {
                    if (item.menuFieldsItem.disableMenuArray != null && this == 0) {// Location menu position
                        // Set when the target itself is pressed, so a dismissal after a target
                        // press posts no click.
                        var skip = false
                        MaterialShowcase.create()?.attachStep(MaterialShowcase.CASESTEP.Location, titleView, object: ShowcaseListener {
                            override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {
                            }

                            override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
                                if (!skip && !AppPreferences.getBoolean("menuTutorial", false)) {
                                    // A zero delay still defers the click to a later main-thread
                                    // message, so it runs after this dismiss callback returns
                                    // instead of inside it.
                                    val handler = Handler(Looper.getMainLooper())
                                    val delayMillis: Long = 0

                                    handler.postDelayed({
                                        itemLayout.performClick()
                                    }, delayMillis)
                                }
                            }

                            override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView) {
                            }

                            override fun onTargetPressed(showcaseView: MaterialShowcaseView) {
                                skip = true
                            }
                        })
                    } else if (item.menuFieldsItem.disableMenuArray != null && this == 1) {// price menu position
                        // Same flow as the Location step, applied to the header at position 1.
                        var skip = false
                        MaterialShowcase.create()?.attachStep(MaterialShowcase.CASESTEP.Price, titleView, object: ShowcaseListener {
                            override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {
                            }

                            override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
                                if (!skip && !AppPreferences.getBoolean("menuTutorial", false)) {
                                    val handler = Handler(Looper.getMainLooper())
                                    val delayMillis: Long = 0

                                    handler.postDelayed({
                                        itemLayout.performClick()
                                    }, delayMillis)
                                }
                            }

                            override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView) {
                            }

                            override fun onTargetPressed(showcaseView: MaterialShowcaseView) {
                                skip = true
                            }
                        })
                    }
                }
            }


        }
        /**
         * Observer for MaterialShowcase for the LastHistory
         */
        private inner class TutorialDismissListener : ShowcaseListener {
            override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {
            }

            /**
             * Dismissal and a target press end the step the same way. The show flag becomes false,
             * so bind stops attaching the step, and the done flag becomes true.
             */
            override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
                AppPreferences.setBoolean("property_previous_search_history_Tutoria_show", false)
                AppPreferences.setBoolean("property_previous_search_history_Tutorial", true)
            }

            override fun onShowcaseSkipped(showcaseView: MaterialShowcaseView) {
            }

            override fun onTargetPressed(showcaseView: MaterialShowcaseView) {
                AppPreferences.setBoolean("property_previous_search_history_Tutoria_show", false)
                AppPreferences.setBoolean("property_previous_search_history_Tutorial", true)
            }
        }
    }


    /**
     * Return view holder layout defined at menu_item.xml
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterMenuViewHolder {
        // There is only one view type, so viewType is ignored.
        return FilterMenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.menu_item, parent, false))
    }

    override fun onBindViewHolder(holder: MenuBaseViewHolder<*>, position: Int) {
        holder.let { item ->
            if (item is FilterMenuViewHolder) {
                item.bind(filters[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    fun setOwner(isOwner: Boolean) {
    }

    fun setFilters(filters: MutableList<MenuItem>) {
        // Widths are recomputed only when the item count changes. A list of the same size, or a
        // changed margin alone, keeps the cached itemWidth.
        if (filters.size != this.filters.size) {
            this.itemWidth = 0
        }

        // Copied, so later changes to the caller's list do not reach the adapter.
        this.filters = filters.toMutableList()

        val scr = screenSize?.first ?: 0
        if ((filters.size <= maxVisible) && (filters.size > 0)) {
            try {
                if (itemWidth == 0) {
                    // An equal share per item. For example, with a 1080 px screen, a 40 px margin
                    // and five items, this is 1040 / 5 = 208.
                    val W = (scr - margin) / filters.size
                    // The sortBy item gets half a share; the freed space is spread over the other items
                    if (filters.firstOrNull { it.menuFieldsItem.field == "sortBy" } != null) {
                        // sortBy gets W minus half of W, which rounds up for odd W: 215 gives 108.
                        // For example, with 1080 px, no margin and four items, W is 270 and sortBy
                        // gets 135. Each other item gets 270 + 135 / 3 = 315, and the total is
                        // 1080.
                        val fw = W - (W / 2)
                        this.firstItemWidth = fw.toInt()
                        // When sortBy is the only item there is nothing to spread the freed space
                        // over, so itemWidth stays W.
                        this.itemWidth = if (filters.size - 1 > 0) W + ((W - this.firstItemWidth) / (filters.size - 1)) else W
                    } else {
                        this.itemWidth = W
                    }
                }
            } catch (e: Exception) {
                // Falls back to the same fixed fifth used when the item count is outside 1 to 5.
                val ctx = context
                itemWidth = if (ctx == null) {
                    scr / maxVisible
                } else {
                    ((scr - intToDensityPixels(26, ctx)) / maxVisible).toInt()
                }
            }
        } else {
            val ctx = context
            itemWidth = if (ctx == null) {
                scr / maxVisible
            } else {
                ((scr - intToDensityPixels(26, ctx)) / maxVisible).toInt()
            }
        }
        // A full refresh, since the widths can change for every cell.
        notifyDataSetChanged()
    }

    fun setMargin(margin: Int) {
        // The value is converted by intToDensityPixels, and without a context it is 0. It affects
        // widths only on the next setFilters that recomputes them.
        this.margin = context?.let { intToDensityPixels(margin, it).toInt() } ?: 0
    }

    /**
     * Same as setFilters but accepts a read-only list.
     */
    fun submit(filters: List<MenuItem>) = setFilters(filters.toMutableList())

    fun replaceFilters(filters: MutableList<MenuItem>) {
        // Swaps the items without recomputing widths, so the cached itemWidth and firstItemWidth
        // stay as they are.
        this.filters = filters.toMutableList()
        notifyDataSetChanged()
    }

    init {
        // Compares the stored language code with English. When nothing is stored, the Unknow code
        // is used.
        isEnglish = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang

        // The sequence gets a 500 ms delay, a dark grey background and white content text. A null
        // controller passes a null activity here.
        showcaseSequence = MaterialShowcaseSequence(popupVC?.activity)
        var config = ShowcaseConfig(context)
        config.setDelay(500L)
        config.setBackgroundColor(context.getColor(R.color.color_DarkGray))
        config.setContentTextColor(context.getColor(R.color.color_white))
        showcaseSequence.setConfig(config)
    }
}
