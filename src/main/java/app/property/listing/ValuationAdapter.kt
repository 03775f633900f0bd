/*
 * Drives a RecyclerView for property valuation search: a header row at position 0 with the search
 * box and valuation texts, one row per Estate after it, and an optional footer holding
 * recent-search history parsed with Gson from the string stored under valuationDetailHistory.
 * Searches go out through delegate and results come back through onItemsChanged. Tapping a priced
 * estate or a history row opens a ValuationDetailViewController with this adapter as its delegate,
 * so didValuationDetail receives the token and rebuilds the history. The header holder hands its
 * not-found and title views to the adapter, so onItemsChanged can only change their visibility
 * after the header has been bound.
 */
package app.property.listing

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.dpToPixels
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.hideInputKeyboard
import com.torsavio.hse28_2.basic.model.hideKeyboard
import com.torsavio.hse28_2.basic.model.putStringValue
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.stringOrEmpty
import com.torsavio.hse28_2.property.adapter.ValuationViewAdapterDelegate
import com.torsavio.hse28_2.property.controller.ValuationDetailViewController
import com.torsavio.hse28_2.property.controller.ValuationDetailViewControllerDelegate

import app.menu2.BaseItemAdapter
import app.binding.ValuationEstateRowBinding
import app.binding.ValuationHeaderBinding
import app.valuation.Estate
import app.valuation.Valuation
import prefs.AppPreferences
import reporting.ErrorReporter

import hk.com.squarefoot.app.R

/**
 * Rows map as: 0 is the header, 1..items.size are estates read from items[position - 1], and
 * items.size + 1 is the footer when one is set; e.g. 3 estates with a footer give 5 rows.
 */
class ValuationAdapter(
    val fragment: Fragment
) : BaseItemAdapter(), ValuationDetailViewControllerDelegate {

    /**
     * Receives searchEstate, refreshToken, clickHistory and stopLoading calls; while it is null
     * these actions go nowhere.
     */
    var delegate: ValuationViewAdapterDelegate? = null
    /**
     * View type for estate rows; onBindViewHolder and getItemViewType also compare against the
     * fixed values 1 and 2, so this must stay different from both for rows to bind as estates.
     */
    var itemViewType: Int = 0

    /**
     * Supplied through setFooterView; while set it adds one row to getItemCount and is the view
     * wrapped by FooterHolder.
     */
    private var footerView: View? = null
    /**
     * Captured in SearchHeaderHolder.bind only when a valuation is present; clearSearch does
     * nothing to the text while it is null.
     */
    private var searchEdit: EditText? = null
    private var historyLayout: LinearLayout? = null
    private var titleView: TextView? = null
    /**
     * progressView holds the header's tvResultTitle and emptyView its not-found label; both are
     * captured on every header bind, even when valuation is null.
     */
    private var progressView: TextView? = null
    private var emptyView: TextView? = null
    /**
     * Set by clearSearch and reset to false by each search started from the header; while true,
     * onItemsChanged keeps the result title and not-found label hidden.
     */
    private var searchCleared: Boolean = false

    /**
     * Written through setTurnsliteToken, which didValuationDetail calls with true when the first
     * token arrives.
     */
    var turnsliteSuccess: Boolean = false
    /**
     * Passed into every ValuationDetailViewController this adapter opens; while null, a history
     * tap also calls delegate.clickHistory first.
     */
    private var turnsliteToken: String? = null

    var criteria: List<Pair<String, String>>? = null

    private val logTag: String = "ValuationViewAdapter"
    /**
     * Estates in row order; onItemsChanged replaces it with its own copy, so later changes to the
     * caller's list do not reach the adapter.
     */
    private var items: MutableList<Estate> = mutableListOf()
    private val footerViewType = 1
    private val headerViewType = 2

    /**
     * Once true, showHistory renders every entry instead of the first five; expandHistory sets it
     * and nothing in this class sets it back.
     */
    private var historyExpanded = false

    /**
     * Read from preferences once, when the adapter is built, so a later change to appLang is not
     * seen by this instance.
     */
    private var appLangIsEnglish = AppPreferences.get<String>(
        "appLang",
        APP_LANG.Unknow.app_lang
    ) == APP_LANG.English.app_lang

    /**
     * A non-null valuation rebinds only position 0, the header, so its texts and search wiring
     * pick it up; null is stored without a refresh.
     */
    var valuation: Valuation? = null
        set(value) {
            field = value
            if (value != null) {
                notifyItemRangeChanged(0, 1)
            }
        }
    override fun onItemsChanged(items: List<Any>) {
        // A non-Estate element would only fail later, at items[position - 1] inside the try in
        // onBindViewHolder, where the exception is printed.
        this.items = (items as MutableList<Estate>).toMutableList()

        // Shown for each new result set; the else branch below hides it again after clearSearch.
        progressView?.visibility = View.VISIBLE

        // searchCleared is only set true by clearSearch(); while it is false this branch runs and
        // shows the empty label exactly when no estates arrived. Once it is true, both the empty
        // label and the result title stay hidden until the next search resets it.
        if (!searchCleared) {
            searchCleared = false
            // E.g. zero estates after a search show the not-found label, while three estates hide
            // it.
            emptyView?.visibility = if (this.items.isNotEmpty()) View.GONE else View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
            progressView?.visibility = View.GONE
        }

        // A full refresh is used because the row and footer positions shift with the new item
        // count.
        notifyDataSetChanged()
    }

    /**
     * Reconciles the returned token: the first non-empty one is stored with turnsliteSuccess true,
     * null clears the stored token and asks delegate for a new one, and a different non-empty
     * token replaces it without touching turnsliteSuccess.
     */
    override fun didValuationDetail(turnsliteToken: String?) {
        // An empty stored string means no history, so parsing and the history rows are skipped;
        // the clear dialog writes exactly that.
        val savedString = stringOrEmpty("valuationDetailHistory")!!
        if (savedString.isNotEmpty()) {
            // TypeToken keeps the nested generic type at runtime, so Gson builds a map of key to
            // pair lists instead of raw collections.
            val type = object : TypeToken<Map<String, List<Pair<String, String>>>>() {}.type
            val historyMap = Gson().fromJson<Map<String, List<Pair<String, String>>>>(savedString, type)

            footerView?.findViewById<TextView?>(R.id.tv_history_clear)?.let { clearView ->
                clearView.setTextColor(
                    createColorStateListFromResources(
                        clearView.context,
                        R.color.color_LightGray,
                        R.color.color_tealBlue,
                        stateId = android.R.attr.state_pressed
                    )
                )
                clearView.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        // Checked both here and inside the confirm handler, because the fragment
                        // can be detached while the dialog is open.
                        if (fragment.isAdded) {
                            AlertDialog.Builder(v.context)
                                .setMessage(
                                    v.context.getString(
                                        R.string.common_confirmation_n,
                                        v.context.getString(R.string.property_valuation_recent_search_clear)
                                    )
                                )
                                .setPositiveButton(
                                    v.context.getString(R.string.common_confirm),
                                    { dialog, which ->
                                        if (fragment.isAdded) {
                                            // Clears the store and hides the whole section without
                                            // rebuilding the rows; later loads see the empty
                                            // string and skip history.
                                            putStringValue("valuationDetailHistory", "")
                                            footerView?.findViewById<LinearLayout?>(R.id.ll_history)?.let {
                                                it.visibility = View.GONE
                                            }
                                        }
                                    })
                                .setNegativeButton(
                                    v.context.getString(R.string.common_cancel),
                                    { dialog, which ->
                                    })
                                .setCancelable(false)
                                .create()
                                .show()
                        }
                    }
                })
            }

            // Rows are rebuilt from storage on every return from a detail screen, so any change to
            // the stored history since the footer was set shows up.
            showHistory(historyMap)
        }
        refreshFooter()

        // Example: stored null and incoming abc stores abc; stored abc and incoming xyz replaces
        // it; stored abc with incoming abc, an incoming empty string, or a stored empty string
        // changes nothing.
        if (this.turnsliteToken == null && turnsliteToken != null && turnsliteToken.isNotEmpty()) {
            // 表單建立後的第一個 token
            this.setTurnsliteToken(true, turnsliteToken)
        } else if (turnsliteToken == null) {
            this.turnsliteToken = null
            // Dropped before asking for a fresh token, so history taps made meanwhile call
            // clickHistory and open detail screens with a null token.
            delegate?.refreshToken()
        } else if (this.turnsliteToken != null && this.turnsliteToken!!.isNotEmpty()
            && turnsliteToken.isNotEmpty() && this.turnsliteToken != turnsliteToken
        ) {
            this.turnsliteToken = turnsliteToken
        }
    }

    /**
     * One extra row for the header, and one more for the footer: 4 estates give 5 rows, or 6 with
     * a footer.
     */
    override fun getItemCount(): Int {
        return if (footerView == null) {
            items.size + 1
        } else {
            items.size + 2
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer test comes first, so with a footer and no estates position 1 is the footer
        // and position 0 stays the header.
        return if (position == itemCount - 1 && footerView != null) {
            footerViewType
        } else if (position == 0) {
            headerViewType
        } else {
            itemViewType
        }
    }

    /**
     * Only sets the flag and empties the box; the next onItemsChanged then hides the not-found
     * label and result title.
     */
    fun clearSearch() {
        searchCleared = true
        searchEdit?.let { edit ->
            edit.text.clear()
            edit.hideInputKeyboard()
        }
    }

    /**
     * Builds one history row from an entry whose key is the display name and whose pairs hold form
     * fields; the row goes straight into the footer layout, so the RecyclerView does not recycle
     * it.
     */
    @SuppressLint("SetTextI18n")
    private fun createHistoryItem(formEntry: Map.Entry<String, List<Pair<String, String>>>,
        context: Context
    ): View {
        val binding =
            ValuationEstateRowBinding.inflate(LayoutInflater.from(context), null, false)

        var estName = formEntry.key
        // If no pair has first equal to HKD, fees is null and the template below writes the text
        // null after HKD.
        val fees = formEntry.value.find { it.first == "HKD" }?.second

        binding.estateName.text = "$estName\nHKD: ${fees}"

        // Hide tvIsWithPriceValuation
        binding.withPriceValuationText.visibility = View.GONE

        // Show imgNextIcon
        binding.nextIcon.visibility = View.VISIBLE

        // Set padding
        binding.estateName.setPadding(context.dpToPixels(12), 0, context.dpToPixels(12), 0)

        binding.estateName.setTextColor(
            createColorStateListFromResources(
                context,
                R.color.color_acticePressGary,
                R.color.color_acticeNormalBlue,
                stateId = android.R.attr.state_pressed
            )
        )

        binding.root.isEnabled = true
        binding.root.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                try {
                    // Without a token the delegate is told about the tap first, but the detail
                    // screen still opens below, with a null token.
                    if (turnsliteToken == null) {
                        delegate?.clickHistory()
                    }
                    // Only entries holding a cat_id pair open a detail screen; the entry key is
                    // passed as both the second and third arguments.
                    formEntry.value.find { m -> m.first == "cat_id" }?.second?.let {
                        val detailController = ValuationDetailViewController.create(
                            it,
                            formEntry.key,
                            formEntry.key,
                            this@ValuationAdapter.turnsliteToken
                        )
                        // Registering this adapter makes the detail controller report back through
                        // didValuationDetail.
                        detailController.setDelegate(this@ValuationAdapter)
                        // Places the detail screen into fl_valuation_container through the host
                        // fragment's parent manager, tagged with the controller's logTag.
                        showFragment(
                            R.id.fl_valuation_container,
                            detailController,
                            fragment.parentFragmentManager,
                            detailController.logTag
                        )
                        delegate?.stopLoading()
                    }
                } catch (e: java.lang.Exception) {
                    // Any failure while opening the detail is reported instead of escaping the
                    // click handler.
                    ErrorReporter.getInstance().report(e)
                }
            }
        })
        return binding.root
    }

    fun setTurnsliteToken(successTurnsliteForm: Boolean, turnsliteToken: String) {
        this.turnsliteSuccess = successTurnsliteForm
        this.turnsliteToken = turnsliteToken
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Estate rows are tested first; their data sits one index back because position 0 is the
        // header.
        if (getItemViewType(position) == itemViewType) {
            // 綁定 Estate 的資料到 ViewHolder
            if (holder is ItemHolder) {
                try {
                    holder.bind(items[position - 1])
                } catch (e: Exception) {
                    // Failures are only printed, so the holder keeps whatever row content it last
                    // showed.
                    println(e.toString() + "\njava.lang.Object cannot be cast to")
                }
            }
        } else if (getItemViewType(position) == footerViewType) {
            // 不作任何事情，footerView 由 setFooterView() 設定
        } else if (getItemViewType(position) == headerViewType) {

            if (holder is SearchHeaderHolder) {
                // Passes the current valuation, which may be null; the holder still captures the
                // not-found and title views in that case.
                holder.bind(valuation)
            }
        }
    }

    /**
     * Any type other than rows and header becomes a FooterHolder wrapping footerView, which
     * getItemViewType only returns while a footer is set.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == itemViewType) {
            val binding =
                ValuationEstateRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ItemHolder(binding)
        } else if (viewType == headerViewType) {
            val binding =
                ValuationHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            SearchHeaderHolder(binding)
        } else {
            FooterHolder(
                footerView!!
            )
        }
    }

    inner class ItemHolder(val binding: ValuationEstateRowBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Holders are recycled, so each branch sets every property the other changes: label and
         * icon visibility, padding, text colour, enabled state and click listener.
         */
        fun bind(item: Estate) {
            // Bind property text
            binding.estateName.text = item.text
            // Show imgNextIcon if isWithPriceValuation, else hide
            if(item.isWithPriceValuation) {
                binding.withPriceValuationText.visibility = View.GONE
                binding.nextIcon.visibility = View.VISIBLE
                binding.estateName.setPadding(
                    binding.estateName.context.dpToPixels(12),
                    binding.estateName.context.dpToPixels(5),
                    binding.estateName.context.dpToPixels(12),
                    binding.estateName.context.dpToPixels(5)
                )
                binding.estateName.setTextColor(
                    createColorStateListFromResources(
                        binding.estateName.context,
                        R.color.color_acticePressGary,
                        R.color.color_acticeNormalBlue,
                        stateId = android.R.attr.state_pressed
                    )
                )
                binding.root.isEnabled = true
                binding.root.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        try {
                            v.hideKeyboard()
                            // Rows missing value or name still hide the keyboard on tap but open
                            // nothing.
                            if (item.value != null && item.name != null) {
                                val detailController = ValuationDetailViewController.create(
                                    item.value,
                                    item.name,
                                    turnsliteToken = this@ValuationAdapter.turnsliteToken
                                )
                                detailController.setDelegate(this@ValuationAdapter)

                                showFragment(
                                    R.id.fl_valuation_container,
                                    detailController,
                                    fragment.parentFragmentManager,
                                    detailController.logTag
                                )
                                delegate?.stopLoading()
                            }

                        } catch (e: java.lang.Exception) {
                            ErrorReporter.getInstance().report(e)
                        }
                    }
                })
            }else{
                binding.withPriceValuationText.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the icon's space in the row.
                binding.nextIcon.visibility = View.INVISIBLE
                binding.root.isEnabled = false
                binding.estateName.setPadding(
                    binding.estateName.context.dpToPixels(12),
                    0,
                    binding.estateName.context.dpToPixels(12),
                    0
                )
                binding.estateName.setTextColor(
                    binding.estateName.context.getColor(R.color.color_black)
                )
                // Cleared so a recycled holder that last showed a priced estate drops its old
                // listener.
                binding.root.setOnClickListener(null)
            }

        }
    }

    /**
     * Binds the header and wires the search box; both search paths reset searchCleared before
     * calling delegate.searchEstate.
     */
    inner class SearchHeaderHolder(val binding: ValuationHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Remembers the watcher from the last bind so rebinding the same holder removes it instead
         * of stacking duplicates.
         */
        private var searchWatcher: TextWatcher? = null

        fun bind(valuation: Valuation?) {

            // Captured before the null check, so onItemsChanged can update these two views even
            // when no valuation is set.
            emptyView = binding.tvPropertyValuationNotFound
            progressView = binding.tvResultTitle

            valuation?.let {
                binding.tvTitleDesc.text = valuation.titleDesc
                binding.tvValuationExplain.text = valuation.valuationExplain
                binding.tvValuationProfessional.text = valuation.valuationProfessional
                searchEdit = binding.edtSearch
                historyLayout = binding.llSearchBar
                titleView = binding.tvEstateSearch

                binding.llSearchBar.background = createRoundedButtonDrawable(
                    binding.root.context,
                    R.color.color_Lighthse28green,
                    R.color.color_hse28green
                )


                binding.edtSearch.isEnabled = true


                // Set up text change listener
                searchWatcher?.let { binding.edtSearch.removeTextChangedListener(it) }
                val watcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        Log.i("onTextChanged", s.toString())

                        // Runs on every change, including the one made by the clear button, so the
                        // button follows the current text.
                        binding.btnClearEdtSearch.visibility = s.toString().emptyToGoneVisibility()

                    }

                }
                binding.edtSearch.addTextChangedListener(watcher)
                searchWatcher = watcher

                // Set up editor action listener
                binding.edtSearch.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (binding.edtSearch.text.isNullOrEmpty() == false) {
                            binding.edtSearch.hideInputKeyboard()
                            searchCleared = false
                            delegate?.searchEstate(binding.edtSearch.text.toString())
                        }
                        return@setOnEditorActionListener true
                    }
                    false
                }

                // Set up clear button click listener
                binding.btnClearEdtSearch.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {

                        // Clearing fires onTextChanged, which updates the clear button; it neither
                        // starts a search nor resets the list.
                        binding.edtSearch.text?.clear()

                    }
                })

                // Set up search bar click listener
                binding.llSearchBar.setOnClickListener(object : ThrottledClickListener() {
                    // Tapping the bar runs the same search as the keyboard action and likewise
                    // ignores empty text.
                    override fun onThrottledClick(v: View) {
                        if (binding.edtSearch.text.isNullOrEmpty() == false) {
                            binding.edtSearch.hideInputKeyboard()
                            searchCleared = false
                            delegate?.searchEstate(binding.edtSearch.text.toString())
                        }
                    }

                })

            }

        }
    }

    /**
     * Has no bind step; the footer content is filled by setFooterView and showHistory.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * itemCount - 1 is the footer only while one is set; otherwise this rebinds the last estate or
     * the header.
     */
    private fun refreshFooter(){
        notifyItemChanged(itemCount - 1)
    }

    /**
     * Rebuilds the footer list from scratch on each call. Example: 8 entries give 5 rows plus a
     * Show more link; tapping it appends the other 3 and removes the link.
     */
    private fun showHistory(formDataHistory: Map<String, List<Pair<String, String>>>) {
        if(formDataHistory.isNotEmpty()) {
            footerView?.findViewById<LinearLayout>(R.id.ll_history)?.visibility = View.VISIBLE
            footerView?.findViewById<LinearLayout>(R.id.ll_history_list)?.let { ll_history_list ->
                ll_history_list.removeAllViews()

                // history entries in reversed order
                val historyEntries = formDataHistory.toList().asReversed()

                // With five or fewer entries the else branch already shows all of them, so
                // expansion only matters above five.
                if(historyExpanded && historyEntries.size > 5)
                {
                    // Kotlin toMap on the reversed list yields an insertion-ordered map, so rows
                    // keep the reversed order.
                    historyEntries.toMap().entries.forEach { formEntry ->
                        ll_history_list.addView(createHistoryItem(formEntry,ll_history_list.context))
                    }
                }else {

                    // 取前五個
                    val visibleEntries = historyEntries.take(5)
                    // 剩下的是需要隱藏的
                    val hiddenEntries = historyEntries.drop(5)

                    visibleEntries.toMap().entries.forEach { formEntry ->
                        ll_history_list.addView(
                            createHistoryItem(
                                formEntry,
                                ll_history_list.context
                            )
                        )
                    }

                    if (hiddenEntries.isNotEmpty()) {


                        // "Show more" TextView
                        val showMoreTextView = TextView(ll_history_list.context).apply {
                            text = resources.getString(R.string.home_show_more_ellipsis)

                            val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )

                            // Resolves the theme's selectableItemBackground so the link gets the
                            // standard touch feedback.
                            val outValue = TypedValue()
                            getContext().theme.resolveAttribute(
                                android.R.attr.selectableItemBackground,
                                outValue,
                                true
                            )
                            setBackgroundResource(outValue.resourceId)
                            // Set padding
                            setPadding(
                                context.dpToPixels(12),
                                context.dpToPixels(5),
                                context.dpToPixels(12),
                                context.dpToPixels(5)
                            )
                            setLayoutParams(params)
                            gravity = Gravity.END
                            setTextColor(
                                createColorStateListFromResources(
                                    context,
                                    R.color.color_Lighthse28green,
                                    R.color.color_hse28green,
                                    stateId = android.R.attr.state_pressed
                                )
                            )
                            // this is the link itself, which expandHistory removes after adding
                            // the hidden rows.
                            setOnClickListener {
                                // Expand the history list by showing hidden entries
                                expandHistory(hiddenEntries, ll_history_list, this)
                            }
                        }
                        ll_history_list.addView(showMoreTextView)
                    }
                }
            }
        }else{
            // An empty map hides the section rather than showing an empty list.
            footerView?.findViewById<LinearLayout>(R.id.ll_history)?.visibility = View.GONE
        }
        Log.i(logTag, formDataHistory.size.toString())
    }

    // Helper method to expand history
    private fun expandHistory(
        hiddenEntries: List<Pair<String, List<Pair<String, String>>>>,
        llHistoryList: LinearLayout,
        showMoreView: TextView
    ) {
        // Remembered so later rebuilds show every entry at once; the hidden rows are appended
        // after the link and the link is then removed, so they follow the first five.
        historyExpanded = true;
        // Add all hidden entries
        hiddenEntries.toMap().entries.forEach { formEntry ->
            llHistoryList.addView(createHistoryItem(formEntry, showMoreView.context))
        }

        // Remove the "Show more" TextView
        llHistoryList.removeView(showMoreView)
    }

    /**
     * Stores the footer, then sets up its clear button and history from storage as
     * didValuationDetail does; with null, the safe calls make that setup a no-op.
     */
    internal fun setFooterView(view: View?) {
        // Taken before the assignment so the notify below can tell a first insert from a refresh.
        val hadFooter = footerView != null
        footerView = view

        val savedString = stringOrEmpty("valuationDetailHistory")!!
        if (savedString.isNotEmpty()) {
            val type = object : TypeToken<Map<String, List<Pair<String, String>>>>() {}.type
            val historyMap = Gson().fromJson<Map<String, List<Pair<String, String>>>>(savedString, type)

            footerView?.findViewById<TextView?>(R.id.tv_history_clear)?.let { clearView ->
                clearView.setTextColor(
                    createColorStateListFromResources(
                        clearView.context,
                        R.color.color_LightGray,
                        R.color.color_tealBlue,
                        stateId = android.R.attr.state_pressed
                    )
                )
                // didValuationDetail sets a new listener on this same view, and the last one set
                // is the one used.
                clearView.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        if (fragment.isAdded) {
                            v.hideKeyboard()
                            AlertDialog.Builder(v.context)
                                .setMessage(
                                    v.context.getString(
                                        R.string.common_confirmation_n,
                                        v.context.getString(R.string.property_valuation_recent_search_clear)
                                    )
                                )
                                .setPositiveButton(
                                    v.context.getString(R.string.common_confirm),
                                    { dialog, which ->
                                        if (fragment.isAdded) {
                                            // Writing an empty string is what marks the history as
                                            // gone for every later load.
                                            putStringValue("valuationDetailHistory", "")
                                            footerView?.findViewById<LinearLayout?>(R.id.ll_history)?.let { ll_history ->
                                                ll_history.visibility = View.GONE
                                            }
                                        }
                                    })
                                .setNegativeButton(
                                    v.context.getString(R.string.common_cancel),
                                    { dialog, which ->
                                    })
                                .setCancelable(false)
                                .create()
                                .show()
                        }
                    }
                })
            }
            // Runs only for non-empty stored history, so an empty store leaves ll_history in
            // whatever visibility the footer layout gives it.
            showHistory(historyMap)
            Log.i(logTag, historyMap.size.toString())
        }

        // itemCount already includes the new footer at this point. When a footer is added for the
        // first time, its row is inserted; after that it is refreshed.
        if (hadFooter || view == null) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }

}
