/*
 * Feeds a RecyclerView with saved search entries held as string pairs, optionally framed by a
 * criteria header at position 0 and a single footer at the last position. Callers pick the display
 * mode with setSearchHistory and, for history mode, the application with setApplication; the
 * footer and criteria setters change flags that getItemCount and getItemViewType turn into
 * positions. onCreateViewHolder inflates a layout for each view type, the view holder looks up
 * that layout's widgets and wires its clicks to the callback, and onBindViewHolder fills the
 * widgets according to the mode. History rows for buy and rent applications also build a URL from
 * the stored query, which the user can share or copy to the clipboard.
 */
package com.torsavio.hse28_2.basic.controller.SearchHistory

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.mikepenz.iconics.view.IconicsTextView

import hk.com.squarefoot.app.R

import prefs.AppPreferences

import java.net.URLEncoder
import java.util.ArrayList

/**
 * context supplies the footer strings and the clipboard service; activity is only passed to
 * AppUtils.shareText when a history row's share button is clicked.
 */
class SearchHistoryAdapter(private val context: Context, val activity: Activity) : RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder>() {

    /**
     * Receives row clicks, reset from the criteria header and clear-history from the remove-all
     * footer; it can be replaced only through setCallback.
     */
    var callback: SearchHistoryCallbacks<Pair<String, String>>? = null
        private set
    /**
     * View type for ordinary rows. It is 0, distinct from the four type constants below, and both
     * getItemViewType and onCreateViewHolder compare against all five.
     */
    private var rowType = 0
    /**
     * At most one of the two footer views is non-null, since each footer setter clears the other.
     * Only their presence matters for counting and typing; the stored views are never inserted as
     * rows.
     */
    private var removeAllFooterView: View? = null
    private var noMoreFooterView: View? = null
    private var historyApplication: History.APPLICATION? = null
    /**
     * setSearchCriteria keeps this in step with searchCriteria: true only for a non-empty string,
     * and while true every item sits one position lower.
     */
    private var hasSearchCriteria = false
    private var searchCriteria: String? = null
    var currentSearchType: searchType? = null
        private set
    var items: List<Pair<String, String>> = ArrayList()
        private set
    private val placeholderType = 1
    private val noMoreType = 2
    private val removeAllType = 3
    private val criteriaType = 4

    /**
     * Looked up once. When it is null, the copy button still shows its snackbar but sets no clip.
     */
    private var clipboardManager: ClipboardManager? =
        ContextCompat.getSystemService(context, ClipboardManager::class.java)
    /**
     * Read once at construction, so a language change made later only affects adapters created
     * after it.
     */
    private var appLang: String? = AppPreferences
        .getString("appLang", APP_LANG.Unknow.app_lang)

    /**
     * The footer checks run before the header check. With an empty list, criteria set and a
     * footer, the count is 2: position 0 is the criteria header and position 1 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1 && removeAllFooterView != null) {
            removeAllType
        } else if (position == itemCount - 1 && noMoreFooterView != null) {
            noMoreType
        } else if (position == 0 && hasSearchCriteria) {
            criteriaType
        } else rowType
    }

    /**
     * Adds one slot for the criteria header and one for whichever footer is set. For example, 5
     * items with criteria and a footer give 7 positions: the header at 0, items at 1 to 5 and the
     * footer at 6.
     */
    override fun getItemCount(): Int {
        return if (removeAllFooterView == null && noMoreFooterView == null) {
            if (hasSearchCriteria) {
                this.items.size + 1
            } else {
                this.items.size
            }
        } else {
            if (hasSearchCriteria) {
                this.items.size + 2
            } else {
                this.items.size + 1
            }

        }
    }

    override fun onBindViewHolder(holder: SearchHistoryViewHolder, position: Int) {

        try {
            // Holders are recycled across modes and applications, so the optional widgets are
            // reset to the plain-row state before the branch for this row shows what it needs.
            holder.subKeyText?.visibility = View.GONE
            holder.rightIcon?.visibility = View.GONE
            holder.rightIconCopy?.visibility = View.GONE
            holder.leftIcon?.visibility = View.VISIBLE

            if (getItemViewType(position) == rowType) {
                var pair: Pair<String, String>
                // Undoes the header shift: with criteria set, position 1 maps to items[0].
                if (hasSearchCriteria) {
                    pair = items[position - 1]
                } else {
                    pair = items[position]
                }

                when (currentSearchType) {
                    searchType.transDataEstate -> {
                        holder.leftIcon?.setImageResource(R.drawable.icons8_place_marker)
                        // The second string is read as comma-separated fields: a kind code, a name
                        // and a sub text. For "2,Foo,Bar" the sub line shows Bar and the main line
                        // shows the district label followed by ": Foo". Fewer than three fields
                        // throw an index error, which the ClassCastException handler below does
                        // not catch.
                        val searchKeys = pair.second.split(",")
                        holder.subKeyText?.text = searchKeys[2]
                        holder.subKeyText?.visibility = View.VISIBLE
                        // A code other than 1, 2 or 3 sets no main text, so keyText keeps whatever
                        // this holder showed before.
                        when (searchKeys[0]) {
                            "1" -> {
                                holder.leftIcon?.setImageResource(R.drawable.icons8_place_marker)
                                holder.keyText?.text =
                                    holder.itemView.context.getString(R.string.deal_data_estate_area) +
                                        ": " + searchKeys[1]
                            }

                            "2" -> {
                                holder.leftIcon?.setImageResource(R.drawable.icons8_place_marker)
                                holder.keyText?.text =
                                    holder.itemView.context.getString(R.string.deal_data_estate_district) +
                                        ": " + searchKeys[1]
                            }

                            "3" -> {
                                holder.leftIcon?.setImageResource(R.drawable.city_buildings)
                                holder.keyText?.text =
                                    holder.itemView.context.getString(R.string.deal_data_estate_building) +
                                        ": " + searchKeys[1]
                            }
                        }
                    }

                    searchType.estate -> {
                        // Only the first comma-separated field is displayed.
                        val searchKeys = pair.second.split(",").toMutableList()
                        holder.leftIcon?.setImageResource(R.drawable.icons8_place_marker)
                        holder.keyText?.text = searchKeys[0]
                    }

                    searchType.history -> {
                        // A null application reaches the empty else branch, so the row's text is
                        // left as it was before recycling.
                        when (historyApplication) {
                            // ALL SUB TYPEs
                            History.APPLICATION.propertyBuy, History.APPLICATION.propertyRent, History.APPLICATION.officeBuy, History.APPLICATION.officeRent -> {
                                // These rows replace the left icon with the share and copy buttons
                                // on the right.
                                holder.leftIcon?.visibility = View.GONE
                                holder.rightIcon?.visibility = View.VISIBLE
                                holder.rightIconCopy?.visibility = View.VISIBLE

                                holder.keyText?.text = pair.first
                                // current condition
                                val queryParams = AppUtils.parseQueryParams(pair.second)
                                val query = AppUtils.buildQueryString(queryParams)

                                // Traditional Chinese, and any language other than English or
                                // Simplified Chinese, gets no path segment. English and Simplified
                                // Chinese get a slash followed by the stored language code.
                                var langPath = ""
                                if (appLang != APP_LANG.Traditional_Chi.app_lang) { //zh-tw not have language sub path
                                    if (appLang == APP_LANG.English.app_lang || appLang == APP_LANG.Simplified_Chi.app_lang) {
                                        langPath = "/${appLang}"
                                    }
                                }

                                // propertyBuy and officeBuy map to the buy path. propertyRent and
                                // officeRent share the rent path.
                                var baseUrl =
                                    if (historyApplication == History.APPLICATION.propertyBuy || historyApplication == History.APPLICATION.officeBuy) {
                                        "https://www.property-site.example${langPath}/buy?"
                                    } else {
                                        "https://www.property-site.example${langPath}/rent?"
                                    }

                                // The listeners are reassigned on every bind, so a recycled holder
                                // always acts on the URL of the row it currently shows.
                                holder.rightIcon?.setOnClickListener(object :
                                    ThrottledClickListener() {
                                    override fun onThrottledClick(v: View) {
                                        Log.i(
                                            SearchHistoryAdapter::class.java.simpleName,
                                            "[onPause start]"
                                        )
                                        // URLEncoder uses form encoding, which turns spaces into
                                        // +. A literal + in the query is already encoded as %2B at
                                        // this point, so the replace only affects spaces and turns
                                        // them into %20. For the query "a=b c" the suffix is
                                        // form_data=a%3Db%20c.
                                        val url =
                                            "$baseUrl" + "form_data=" + URLEncoder.encode(
                                                query,
                                                "utf-8"
                                            ).replace("+", "%20")

                                        AppUtils.shareText(activity, "", url)
                                        Log.i(
                                            SearchHistoryAdapter::class.java.simpleName,
                                            "[criteria start]"
                                        )
                                    }
                                })

                                holder.rightIconCopy?.setOnClickListener(object :
                                    ThrottledClickListener() {
                                    override fun onThrottledClick(v: View) {
                                        (clipboardManager)?.let {
                                            var appName =
                                                v.context.resources.getString(R.string.common_copy)
                                            var url =
                                                "$baseUrl" + "form_data=" + URLEncoder.encode(
                                                    query,
                                                    "utf-8"
                                                ).replace(
                                                    "+",
                                                    "%20"
                                                )

                                            val clip =
                                                ClipData.newPlainText(appName, url)

                                            it.setPrimaryClip(clip)
                                        }

                                        // The URL is built again outside the clipboard block, so
                                        // the confirmation still appears when no clipboard manager
                                        // was found.
                                        var appName =
                                            v.context.resources.getString(R.string.common_copy)
                                        var url =
                                            "$baseUrl" + "form_data=" + URLEncoder.encode(
                                                query,
                                                "utf-8"
                                            ).replace(
                                                "+",
                                                "%20"
                                            )


                                        // Snackbar takes 3000 as a custom duration in milliseconds
                                        // rather than one of its LENGTH constants. The green tint
                                        // sets the snackbar apart from the default.
                                        Snackbar.make(
                                            v,
                                            appName + " " + url,
                                            3000
                                        )
                                            .setBackgroundTint(
                                                ContextCompat.getColor(
                                                    v.context,
                                                    R.color.color_green_2
                                                )
                                            )
                                            .show()
                                    }
                                })

                            }
                            // ALL OTHER TYPEs
                            History.APPLICATION.newProperties, History.APPLICATION.owner, History.APPLICATION.estate, History.APPLICATION.estateOffice, History.APPLICATION.latestTrans, History.APPLICATION.furniture -> {
                                holder.leftIcon?.visibility = View.GONE
                                // These applications show only the first string as plain text,
                                // with no icon.
                                holder.keyText?.text = pair.first
                            }
                            History.APPLICATION.transData -> {
                                holder.leftIcon?.setImageResource(R.drawable.icons8_place_marker)
                                // Uses the same three-field layout as the transDataEstate branch,
                                // but reads it from the first string of the pair instead of the
                                // second.
                                val searchKeys = pair.first.split(",")
                                holder.subKeyText?.text = searchKeys[2]
                                holder.subKeyText?.visibility = View.VISIBLE
                                when (searchKeys[0]) {
                                    "1" -> {
                                        holder.leftIcon?.setImageResource(R.drawable.icons8_place_marker)
                                        holder.keyText?.text =
                                            holder.itemView.context.getString(R.string.deal_data_estate_area) +
                                                    ": " + searchKeys[1]
                                    }

                                    "2" -> {
                                        holder.leftIcon?.setImageResource(R.drawable.icons8_place_marker)
                                        holder.keyText?.text =
                                            holder.itemView.context.getString(R.string.deal_data_estate_district) +
                                                    ": " + searchKeys[1]
                                    }

                                    "3" -> {
                                        holder.leftIcon?.setImageResource(R.drawable.city_buildings)
                                        holder.keyText?.text =
                                            holder.itemView.context.getString(R.string.deal_data_estate_building) +
                                                    ": " + searchKeys[1]
                                    }
                                }
                            }
                            else -> {}
                        }

                    }
                    null -> {}
                }


            } else if (getItemViewType(position) == removeAllType) {
                // Both footer types use the same footer layout and text view; only the holder's
                // init gives the remove-all footer its clear-history click.
                holder.keyText?.text = context.getString(R.string.searchHistory_remove_all)
            } else if (getItemViewType(position) == noMoreType) {
                // Fills the list_no_more_data template with the data-name string.
                holder.keyText?.text = context.getString(
                    R.string.list_no_more_data,
                    context.getString(R.string.list_dataName)
                )
            } else if (getItemViewType(position) == criteriaType && !searchCriteria.isNullOrEmpty()) {
                // The header text is the criteria label, a space and the raw criteria string, in
                // bold red. The close icon is then shown beside it.
                holder.propertySubText?.let { propertySubText ->
                    propertySubText.setTypeface(null, Typeface.BOLD)
                    propertySubText.setTextColor(
                        propertySubText.context.getColor(
                            R.color.color_fire_red
                        )
                    )
                    propertySubText.text =
                        propertySubText.resources.getString(R.string.property_header_criteria) + " " + searchCriteria
                }
                holder.closeIcon?.visibility = View.VISIBLE
            }


        } catch (e: ClassCastException) {
            // Only a ClassCastException is caught. It is printed to standard output, and the
            // holder stays partly bound for this position.
            println("last object cannot be cast to Pair")
        }
    }

    /**
     * removeAllType has no branch of its own, so it falls to the else, which inflates the same
     * footer layout as noMoreType. The holder's init then tells the two apart by viewType.
     */
    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): SearchHistoryViewHolder {
        if (viewType == rowType) {
            val layoutInflater = LayoutInflater.from(p0.context)
            val cellForRow =
                layoutInflater.inflate(R.layout.search_history_row, p0, false)
            return SearchHistoryViewHolder(cellForRow, viewType)
        } else if (viewType == noMoreType) {
            val layoutInflater = LayoutInflater.from(p0.context)
            val cellForRow =
                layoutInflater.inflate(R.layout.search_history_footer, p0, false)
            return SearchHistoryViewHolder(cellForRow, viewType)
        } else if (viewType == criteriaType) {
            val layoutInflater = LayoutInflater.from(p0.context)
            val cellForRow =
                layoutInflater.inflate(R.layout.property_subscription_bar, p0, false)
            return SearchHistoryViewHolder(cellForRow, viewType)
        } else {
            val layoutInflater = LayoutInflater.from(p0.context)
            val cellForRow =
                layoutInflater.inflate(R.layout.search_history_footer, p0, false)
            return SearchHistoryViewHolder(cellForRow, viewType)
        }

    }

    /**
     * Switching to the remove-all footer clears the no-more footer, which keeps at most one footer
     * in the list.
     */
    fun setRemoveAllFooter(view: View) {
        removeAllFooterView = view
        noMoreFooterView = null
        // The count is taken after the assignment above, so it already includes the footer,
        // which sits at the last position.
        notifyItemChanged(itemCount - 1)
    }

    /**
     * Only stores the application, which takes effect when rows are next bound. Call it before
     * setSearchHistory, or refresh afterwards.
     */
    public fun setApplication(application: History.APPLICATION) {
        this.historyApplication = application
    }

    /**
     * Stores the given list itself as items and then rebinds every position, so the mode and the
     * list change together.
     */
    public fun setSearchHistory(searchHistoryList: List<Pair<String, String>>, type: searchType) {
        currentSearchType = type
        items = searchHistoryList
        notifyDataSetChanged()
    }

    /**
     * Mirrors setRemoveAllFooter: it clears the remove-all footer so that the no-more footer is
     * the only one.
     */
    fun setNoMoreFooter(view: View) {
        removeAllFooterView = null
        noMoreFooterView = view
        notifyItemChanged(itemCount - 1)
    }

    /** Takes [view] away as footer: the list then ends with its last row. */
    fun removeFooter(view: View) {
        // Views are compared by identity, so only the exact view that was last set is removed. Any
        // other view leaves both footers unchanged, though the full refresh still runs.
        if (removeAllFooterView === view) removeAllFooterView = null
        if (noMoreFooterView === view) noMoreFooterView = null
        notifyDataSetChanged()
    }

    fun setCallback(click: SearchHistoryCallbacks<Pair<String, String>>) {
        callback = click
    }

    /**
     * Changes state without notifying the adapter. The header appears or disappears, and every
     * item index shifts by one, only at the next refresh, such as setSearchHistory.
     */
    fun setSearchCriteria(paramsSearchStr: String?) {
        searchCriteria = paramsSearchStr
        hasSearchCriteria = !paramsSearchStr.isNullOrEmpty()
    }

    /**
     * Looks up only the widgets of its own view type, so the fields for other types stay null;
     * this is why binding reaches them through safe calls.
     */
    inner class SearchHistoryViewHolder(item: View, viewType: Int) :
        RecyclerView.ViewHolder(item) {
        var keyText: TextView? = null
        var subKeyText: TextView? = null
        var historyLayout: LinearLayout? = null
        var leftIcon: ImageView? = null
        var rightIcon: FrameLayout? = null
        var rightIconCopy: FrameLayout? = null
        var propertySubText: IconicsTextView? = null
        var closeIcon: IconicsTextView? = null
        var enquiryText: IconicsTextView? = null

        init {
            // Only row, remove-all and criteria holders get click handlers; the no-more footer has
            // none.
            if (viewType == rowType) {
                keyText = item.findViewById(R.id.tv_searchKey)
                subKeyText = item.findViewById(R.id.tv_search_sub_Key)
                historyLayout = item.findViewById(R.id.linear_search_history)
                leftIcon = item.findViewById(R.id.img_left_icon)
                rightIcon = item.findViewById(R.id.fl_right_icon)
                rightIconCopy = item.findViewById(R.id.fl_right_icon_copy)
                setupRowClick(historyLayout)
            } else if (viewType == noMoreType) {
                keyText = item.findViewById(R.id.tv_clear_search_history)
            } else if (viewType == removeAllType) {
                keyText = item.findViewById(R.id.tv_clear_search_history)
                historyLayout = item.findViewById(R.id.linear_search_history_footer)
                setupClearClick(historyLayout)
            } else if (viewType == criteriaType) {
                propertySubText = item.findViewById(R.id.tv_property_sub)
                closeIcon = item.findViewById(R.id.itv_close)
                enquiryText = item.findViewById(R.id.tv_property_sub_enquiry)
                historyLayout = item.findViewById(R.id.ll_header)
                // The header starts blank with the enquiry text hidden, until binding fills in the
                // criteria.
                propertySubText?.text = ""
                enquiryText?.visibility = View.GONE
                setupFooterClick(historyLayout)
            }

        }

        /**
         * The handler reads bindingAdapterPosition when the click happens, so it reflects the
         * holder's current position. With criteria set, the header slot is subtracted before
         * indexing items.
         */
        private fun setupRowClick(v: View?) {
            v?.setOnClickListener { v ->
                if (hasSearchCriteria) {
                    callback?.onItemClick(
                        v,
                        bindingAdapterPosition,
                        currentSearchType,
                        items[bindingAdapterPosition - 1]
                    )
                } else {
                    callback?.onItemClick(
                        v,
                        bindingAdapterPosition,
                        currentSearchType,
                        items[bindingAdapterPosition]
                    )
                }
            }
        }

        /**
         * A click anywhere on the header layout asks the callback to reset; closeIcon gets no
         * listener of its own.
         */
        fun setupFooterClick(v: View?) {
            v?.setOnClickListener { v ->
                callback?.onItemReset()
            }
        }

        fun setupClearClick(v: View?) {
            v?.setOnClickListener { v ->
                callback?.onItemClearHistory(v)
            }
        }
    }

    /**
     * The mode chosen through setSearchHistory, which decides how onBindViewHolder reads each
     * pair.
     */
    enum class searchType {
        estate,
        history,
        transDataEstate,
    }

}
