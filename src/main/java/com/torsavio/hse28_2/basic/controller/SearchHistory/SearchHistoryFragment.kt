/*
 * Presents a search screen for one listing application: it shows the saved search history and, as
 * the user types, asks the matching data model for keyword suggestions that replace the history in
 * the same adapter. onCreate reads the application, buy/rent and channel values from saved state
 * or from the arguments. onCreateView builds the history data model over a shared list, and
 * onViewCreated chooses whether defaultsModel or transDataModel reports back to this fragment.
 * Results come back through delegate callbacks that swap the adapter's list and type. A tap, the
 * keyboard search action, cancel or back passes criteria or keywords to the SearchHistory delegate
 * and pops this fragment off the back stack.
 */
package com.torsavio.hse28_2.basic.controller.SearchHistory

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.SearchHistory
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.PropertyMenuActionDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import app.listing2.BaseTableViewController2
import prefs.AppPreferences
import app.report.NestedWordList
import app.report.WordRowList
import app.report.StatTrend
import app.report.StatTrendStartup
import app.report.ChartWordTitle
import app.report.TransactionDataList
import ui.Value
import deals.DealDataEstates
import estatesearch.EstateSearchResult
import estatesearch.EstateSearchResults
import hk.com.squarefoot.app.R

// Search history list with keyword suggestions for the selected application
class SearchHistoryFragment : BaseTableViewController2() ,
    Base_TableViewControllerDelegate,
    PropertyMenuActionDataModelDelegate,
    TransDataActionDataModelDelegate {

    /**
     * Turns historyItems into JSON in onSaveInstanceState and reads it back in onCreate under the
     * same "defaultsKey" entry.
     */
    private val gson: Gson by lazy { createGson() }

    var criteriaList: MutableList<Pair<String, String>> = mutableListOf()

    /**
     * Stays propertyBuy until onCreate reads "detailUrl"; it then selects the search request, the
     * hint, the delegate wiring and the key used to clear the saved history.
     */
    private var application: History.APPLICATION = History.APPLICATION.propertyBuy// used for data or ui updates.
    /**
     * Replaced in onCreateView by a new list that is also assigned to the base class's items, so
     * both names refer to one list.
     */
    var pairList: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * Last trimmed query sent to a model, used to skip repeats: typing "ab" and then "ab " sends
     * only one request. It is reset to empty when the text drops to one character or fewer, so
     * typing the same text again sends a new request.
     */
    private var searchText: String = ""
    /**
     * Optional; only requestCatNameSearch receives it, together with mobilePageChannel, and each
     * is written to a bundle only when it is non-null.
     */
    private var buyRent: String? = null
    private var mobilePageChannel: String? = null
    /**
     * Read only in setupRecyclerView, so it must be set before the view is created to reach the
     * adapter.
     */
    var searchCriteria: String? = null
    /**
     * Copied to defaultsModel.office in onCreate, so it must be set before the fragment is
     * created.
     */
    var initialLoad = false
    /**
     * Set by the cancel button just before it clears the text, so the next onTextChanged is used
     * up without a search or a history reload; the watcher then resets it.
     */
    private var cancelPending = false
    /**
     * Set on every text change and cleared once the typed keywords go to the delegate, so the
     * search action reports keywords only if the text changed since the last report.
     */
    private var keywordSubmitPending: Boolean = false

    /**
     * Inflated against recyclerView for layout parameters but not attached; the adapter shows it
     * under the history list and removes it when suggestions replace the history.
     */
    val historyFooterView: View by lazy {
        createFooterView()
    }
    var footerView4: View? = null

    /**
     * Both models call requireContext when first read, so they can only be created while the
     * fragment is attached; onCreate reads defaultsModel first.
     */
    private val defaultsModel: PropertyMenuActionDataModel by lazy {
        createDefaultsModel()
    }
    private val transDataModel: TransDataActionDataModel by lazy {
        createTransDataModel()
    }

    /**
     * Receives selected criteria, typed keywords, reset and clear notices; onDestroyView sets it
     * to null, so later callbacks reach no delegate.
     */
    var delegate: SearchHistory_TableViewControllerDelegate? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Latest keyword search results for transData. Each non-cancel text change clears it; the
     * search action and the transDataEstate click both read it.
     */
    private var estateResults: EstateSearchResults? = null

    var searchEditText: EditText? = null
    var noDataTextView: TextView? = null

    private var toolBarBack: RelativeLayout? = null
    var clearButton: FrameLayout? = null
    private var cancelButton: TextView? = null
    /**
     * Passed to SearchHistoryDataModel in onCreateView and kept across recreation as JSON under
     * "defaultsKey".
     */
    var historyItems: List<HistoryItem>? = null
    /**
     * Decides whether the clear button starts visible and whether cancel clears the search box; it
     * is put back into the box 100 ms after the view is created.
     */
    var keywords: String? = null

    fun setDelegate3(delegate: SearchHistory_TableViewControllerDelegate?) { this.delegate = delegate }
    fun setFooterView2(view: View?) { footerView4 = view }
    /**
     * The JvmName annotations give these setters other JVM names, because the public vars already
     * produce setters with the same names and parameter types.
     */
    @JvmName("setKeywordsFn") fun setKeywords(keywords: String?) { this.keywords = keywords }
    @JvmName("setNoDataTextViewFn") fun setNoDataTextView(view: TextView?) { noDataTextView = view }
    @JvmName("setSearchCriteriaFn") fun setSearchCriteria(criteria: String?) { searchCriteria = criteria }
    @JvmName("setHistoryItemsFn") fun setHistoryItems(items: List<HistoryItem>?) { historyItems = items }

    companion object {

        /**
         * Stores the application under "detailUrl", the same key onCreate reads and
         * onSaveInstanceState writes. The optional values are only put when non-null, so reading
         * them back gives null when they were not given.
         */
        fun newInstance(
            application: String,
            buyRent: String? = null,
            mobilePageChannel: String? = null
        ): SearchHistoryFragment =
            SearchHistoryFragment().apply {
                arguments = Bundle().apply {
                    putString("detailUrl", application)
                    buyRent?.let { putString("buyRent", it) }
                    mobilePageChannel?.let { putString("mobilePageChannel", it) }
                }
            }
    }

    private fun createGson(): Gson {
        return Gson()
    }


    /**
     * Each read returns a new lambda that tells the delegate the criteria were reset. It then pops
     * this fragment, but only while it is still added, because parentFragmentManager throws when
     * the fragment is not attached.
     */
    private val resetActionProvider: () -> Unit
        get() = {
            delegate?.didResetCriteria()
            if (isAdded) {
                parentFragmentManager.popBackStack()
            }
        }

    /**
     * Shared by the system back press and the toolbar back button: it hides the keyboard before
     * popping this fragment.
     */
    private val dismissFormAction: () -> Unit
        get() = {
            if (isAdded) {
                AppUtils.hideKeyboardForFragment(this)
                parentFragmentManager.popBackStack()
            }
        }

    /**
     * Focuses the field and then hides the soft keyboard using the field's window token; onStop
     * calls it only below Android 9.
     */
    fun hideKeyboard(view: EditText?) {
        view?.requestFocus()
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken ?: null, 0)
    }

    val adapter: SearchHistoryAdapter by lazy {
        createAdapter()
    }

    private fun createAdapter(): SearchHistoryAdapter =
        SearchHistoryAdapter(requireContext(), requireActivity())

    private fun createFooterView(): View =
        LayoutInflater.from(requireContext())
            .inflate(R.layout.search_history_footer, recyclerView, false)

    private fun createDefaultsModel(): PropertyMenuActionDataModel =
        PropertyMenuActionDataModel(requireContext())

    private fun createTransDataModel(): TransDataActionDataModel =
        TransDataActionDataModel(requireContext())

    val logTag = "SearchHistoryTableVC"

    /**
     * Gives the adapter searchCriteria before attaching it, and turns off item animations so
     * whole-list swaps between history and suggestions redraw at once.
     */
    private fun setupRecyclerView(adapter: SearchHistoryAdapter) {
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            setHasFixedSize(true)
            adapter.setSearchCriteria(searchCriteria)
            this.adapter = adapter
            itemAnimator = null
        }
    }

    /**
     * Called by the base list when dataModel has filled items. A non-empty list is shown as
     * history, with the remove-all footer; an empty list shows the not-found message built from
     * dataNameRes.
     */
    override fun didBaseTableViewSuccess(done: Boolean) {
        Log.i(logTag, "didBaseTableViewSuccess $done")
        if (!isAdded) return
        if (items.size > 0) {
            val queryString = (items as? MutableList<Pair<String, String>>)?.firstOrNull()?.second

            queryString?.let { dataName ->
                AppUtils.parseQueryParams(dataName)
            }

            adapter.setApplication(application)
            adapter.setSearchHistory(
                items as? MutableList<Pair<String, String>> ?: throw Exception("List is expected"),
                SearchHistoryAdapter.searchType.history
            )
            adapter.setRemoveAllFooter(historyFooterView)
        } else {
            // dataNameRes is set in onViewCreated, so the message reads list_no_data_found
            // formatted with the list_dataName text.
            emptyMessageView?.let {
                val template = resources.getString(R.string.list_no_data_found)
                val dataName = String.format(template, resources.getString(dataNameRes))
                it.text = dataName
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun didRecieveDataUpdate(
        statTrend: StatTrend?,
        statTrendStartup: StatTrendStartup?,
        dataChartIndex: String?,
        chartWordTitle: ChartWordTitle?,
        popularEstates: WordRowList?,
        districts: NestedWordList?
    ) {
    }

    override fun didDealDataEstates(dealDataEstates: DealDataEstates?) {}

    /**
     * The transDataEstate click rebuilds this string and compares it with the item's text to find
     * the matching result, so both places must build it the same way.
     */
    private fun suggestionText(result: EstateSearchResult) =
        result.name + "," + result.criteriaValue + "," + (result.description ?: "")

    /**
     * Receives transDataModel's keyword results. Here count is 0 when either the results or their
     * list is null, and that case shows an empty transDataEstate list with the not-found message.
     */
    override fun didKeywordSearch(estateResults: EstateSearchResults?) {
        this.estateResults = estateResults

        val count = estateResults?.results?.size ?: 0
        if (count > 0) {
            emptyMessageView?.visibility = View.GONE
            val listPair: MutableList<Pair<String, String>> = mutableListOf()
            estateResults?.results?.mapTo(listPair) {
                // Each suggestion is encoded as "name,value,description", with an empty
                // description when it is null. For example, name "A" with value "12" and no
                // description gives "A,12,". The click handler takes the value from the result
                // that this string was built from.
                Pair(it.criteriaKey, suggestionText(it))
            }
            // The adapter is updated before the isAdded check, so only the footer removal is
            // skipped once the fragment is detached.
            adapter.setSearchHistory(listPair, SearchHistoryAdapter.searchType.transDataEstate)
            if (!isAdded) {
                return
            }
            adapter.removeFooter(historyFooterView)
        } else {
            adapter.setSearchHistory(mutableListOf(), SearchHistoryAdapter.searchType.transDataEstate)
            emptyMessageView?.visibility = View.VISIBLE
        }
    }

    override fun didRecieveState(statTrendStartup: StatTrendStartup?) {}

    override fun didRecieveState(statTrendStartup: Value?) {}

    override fun didRecieveTransactionDataList(
        transactionDataList: TransactionDataList?,
        title: String?,
        desc: String?
    ) {
    }

    override fun didRecieveWebViewContent(content: String?) {}

    /**
     * Receives suggestions from defaultsModel's catalogue-name, autocomplete and estate-name
     * searches and shows them with the estate type; an empty list keeps the footer and shows the
     * not-found message.
     */
    override fun didRecieveDataUpdate(estateList: MutableList<Pair<String, String>>) {
        if (!isAdded) {
            return
        }
        adapter.setSearchHistory(estateList, SearchHistoryAdapter.searchType.estate)
        if (!estateList.isNullOrEmpty()) {
            emptyMessageView?.visibility = View.GONE
            adapter.removeFooter(historyFooterView)
        } else {
            emptyMessageView?.visibility = View.VISIBLE
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }

    /**
     * Saved state comes before the arguments, and in both cases the application falls back to
     * propertyBuy when "detailUrl" is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        when {
            savedInstanceState != null -> {
                // restore the state from the saved instance state
                historyItems = gson
                    .fromJson<List<HistoryItem>>(
                        savedInstanceState.getString("defaultsKey"),
                        object :
                            TypeToken<List<HistoryItem>>() {}.type
                    )
                application =
                    savedInstanceState.getString("detailUrl")?.let { AppUtils.toApplication(it) }
                        ?: History.APPLICATION.propertyBuy
                buyRent = savedInstanceState.getString("buyRent")
                mobilePageChannel = savedInstanceState.getString("mobilePageChannel")
            }
            else -> {
                application =
                    arguments?.getString("detailUrl")?.let { AppUtils.toApplication(it) }
                        ?: History.APPLICATION.propertyBuy
                buyRent = arguments?.getString("buyRent")
                mobilePageChannel = arguments?.getString("mobilePageChannel")
            }
        }
        // Besides copying the flag, this is the first read of defaultsModel, so the model is
        // created here while a context is available.
        defaultsModel.office = initialLoad

        // The callback is tied to this fragment's lifecycle and enabled, so it handles every back
        // press while the fragment is active and is removed with it.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismissFormAction()
            }
        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // For the listed applications the base flag initialized is reset to false; any other
        // application only logs its current value.
        when (application) {
            History.APPLICATION.estate, History.APPLICATION.estateOffice,
            History.APPLICATION.propertyBuy, History.APPLICATION.propertyRent,
            History.APPLICATION.officeBuy, History.APPLICATION.officeRent,
            History.APPLICATION.owner, History.APPLICATION.furniture,
            History.APPLICATION.latestTrans -> {
                initialized = false
            }
            else -> Log.i(logTag, "vcLoaded " + initialized)
        }
        // Each new view gets a new list as items, so rows from an earlier view are dropped. The
        // history model is rebuilt from historyItems and reports to this fragment, which is also
        // the table delegate.
        pairList = mutableListOf<Pair<String, String>>()
        items = pairList as MutableList<Any>
        dataModel =
            SearchHistoryDataModel(historyItems, application)
        dataModel.delegate = this
        tableDelegate = this

        // The base class's view is built and thrown away; this fragment's own layout is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(
            R.layout.fragment_search_history__table_view_controller,
            container,
            false
        )
    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)

        super.onDestroy()
    }

    override fun onDestroyView() {
        // Detaching the lazily built adapter lets the view tree be released while the fragment and
        // its adapter live on.
        recyclerView?.adapter = null
        delegate = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        if (!isAdded) {
            return
        }

        // Page start and end are reported with the same logTag, and only when the analytics
        // preference is on.
        if (AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()

        // Logs the screen view before the isAdded check, so it happens on every resume.
        AppUtils.logFragmentScreenView(this, logTag + "_onResume")

        if (!isAdded) {
            return
        }
        if (AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        Log.i(logTag, "onSaveInstanceState " + logTag)
        outState.putBoolean("isDisplayCount", displayCount)
        // Stores the enum's name, which onCreate turns back into an application with
        // AppUtils.toApplication.
        outState.putString("detailUrl", application.name)
        buyRent?.let { outState.putString("buyRent", it) }
        mobilePageChannel?.let { outState.putString("mobilePageChannel", it) }
        historyItems?.let { history ->
            outState.putString("defaultsKey", gson.toJson(history))
        }
        // The flag is set on the fragment itself as well as written to the bundle.
        justInBackground = true
        outState.putBoolean("justInBackground", justInBackground)
    }

    override fun onStop() {
        super.onStop()

        // The keyboard is hidden here only below API 28 (Android 9).
        if (searchEditText != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            hideKeyboard(searchEditText!!)
        }
    }

    // Watch for text search
    private val textWatcher =
        object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                Log.i("afterTextChanged", "after")
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.i("beforeTextChanged", p0.toString())
            }

            // Starts a search when the text changes. A change made by the cancel button only
            // resets cancelPending. Any other change clears estateResults. If the raw text has two
            // or more characters and its trimmed form is new, that form goes to the model for this
            // application. Otherwise the history is reloaded.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.i("onTextChanged", p0.toString())

                keywordSubmitPending = true
                when {
                    cancelPending -> {
                        cancelPending = false
                    }
                    else -> {
                        estateResults = null

                        // submit after characters exceeding 1
                        if ((p0?.length ?: 0) > 1) {
                            // check if the search text is changed
                            if (searchText != p0.toString().trim()) {
                                searchText = p0.toString().trim()

                                when (application) {
                                    History.APPLICATION.propertyBuy, History.APPLICATION.propertyRent,
                                    History.APPLICATION.officeBuy, History.APPLICATION.officeRent,
                                    History.APPLICATION.owner -> {

                                        defaultsModel.requestCatNameSearch(
                                            (p0.toString()).trim(),
                                            buyRent,
                                            mobilePageChannel
                                        )
                                    }
                                    History.APPLICATION.estate, History.APPLICATION.estateOffice -> {
                                        defaultsModel.requestAutoComplete((p0.toString()).trim())
                                    }
                                    History.APPLICATION.latestTrans -> {
                                        defaultsModel.requestEstateNameSearch((p0.toString()).trim())
                                    }
                                    History.APPLICATION.transData -> {
                                        transDataModel.keywordSearch((p0.toString()).trim())
                                    }
                                    else -> Unit
                                }
                                // The not-found message shows the untrimmed text, in case the
                                // search finds nothing.
                                if (isAdded) {
                                    emptyMessageView?.let {
                                        it.text =
                                            requireContext().resources.getString(
                                                R.string.list_no_data_found,
                                                p0.toString()
                                            )
                                    }
                                }
                            }
                        } else {
                            // With one character or none, the history comes back: items is emptied
                            // and dataModel asked to reload, which later ends in
                            // didBaseTableViewSuccess.
                            searchText = ""
                            items.clear()
                            dataModel.requestData(
                                isRefreshing,
                                criteria,
                                isStoreHistory,
                                historyDefaults
                            )
                        }
                        // Runs for every change except one made by the cancel button, so clearing
                        // the text hides the clear button.
                        clearButton?.visibility = AppUtils.emptyToGoneVisibility(p0.toString())
                    }
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.logFragmentScreenView(this, logTag)
        // Must be set before the history load finishes, because the empty message in
        // didBaseTableViewSuccess reads it.
        dataNameRes = R.string.list_dataName

        if (savedInstanceState != null) {
            // After recreation from saved state the history is requested again here.
            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
        }

        toolBarBack = view.findViewById<RelativeLayout>(R.id.tool_bar_back)
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                dismissFormAction()
            }
        })
        // Reset with the new view, so a cancel from an earlier view cannot swallow the first text
        // change.
        cancelPending = false

        emptyMessageView = view.findViewById<TextView>(R.id.tv_search_history_data_not_found)

        searchEditText = view.findViewById<EditText>(R.id.edtSearch)

        // Done before the watcher is attached at the end of this method, so clearing here starts
        // no search.
        searchEditText?.text?.clear()

        cancelButton = view.findViewById(R.id.btn_cancel)
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_search_history)

        clearButton = view.findViewById(R.id.btn_clear_edtSearch)

        when {
            // The clear button starts visible only when restored keywords are non-empty.
            keywords != null && (keywords!!.isNotEmpty()) -> clearButton?.visibility = View.VISIBLE
            else -> clearButton?.visibility = View.GONE
        }

        setupRecyclerView(adapter)

        // Cancel button
        cancelButton?.setOnClickListener(object : ThrottledClickListener() {
            // Sets cancelPending before clearing the text, so the watcher skips the search and
            // history reload that the clearing would start. The text is cleared only when keywords
            // is non-null, and then the fragment pops either way.
            override fun onThrottledClick(v: View) {
                AppUtils.hideKeyboardForFragment(this@SearchHistoryFragment)

                cancelPending = true

                if (keywords != null) {
                    searchEditText?.text?.clear()
                    searchEditText?.clearFocus()
                }
                if (isAdded) {
                    parentFragmentManager.popBackStack()
                }
            }
        })

        clearButton?.setOnClickListener(object : ThrottledClickListener() {
            // Clearing the text goes through the watcher with an empty value, which reloads the
            // history and hides this button.
            override fun onThrottledClick(p0: View) {
                noDataTextView?.text = ""
                searchEditText?.text?.clear()

            }
        })

        // Runs on the keyboard search action, or on Enter key-down. In transData mode with
        // results, the first result's key and value go to the delegate instead of the typed text.
        // The fragment then pops and the event is used up; an exception is printed and the event
        // is left unhandled.
        searchEditText?.setOnEditorActionListener { view, actionId, event ->

            try {

                // Because && binds tighter than ||, this reads as search action OR (Enter AND key
                // down).
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN) {
                    when (application) {
                        History.APPLICATION.transData -> {
                            // Elvis binds tighter than ==, so this compares (size ?: 0) with 0 and
                            // is true when there are no results or none were stored.
                            if (estateResults?.results?.size ?: 0 == 0) {
                                if (keywordSubmitPending) {
                                    delegate?.didEnterKeywordsCriteria(searchEditText?.text.toString().trim())
                                    keywordSubmitPending = false
                                }
                            } else {
                                estateResults?.results?.firstOrNull()?.let {
                                    // A first result without a criteriaKey sends nothing, but the
                                    // fragment still pops below.
                                    if (it.criteriaKey != null) {
                                        val pairList = mutableListOf<Pair<String, String>>()
                                        pairList.add(
                                            Pair(
                                                it.criteriaKey,
                                                it.criteriaValue
                                            )
                                        )

                                        delegate?.didSelectCriteria(pairList)
                                    }
                                }
                            }
                        }
                        else -> {
                            Log.i(logTag, "cancelSearchHistory " + cancelPending)
                            if (keywordSubmitPending) {
                                delegate?.didEnterKeywordsCriteria(searchEditText?.text.toString().trim())
                                keywordSubmitPending = false
                            }
                        }
                    }

                    if (isAdded) {
                        parentFragmentManager.popBackStack()
                    }

                    return@setOnEditorActionListener true
                } else {
                    Log.i(logTag, "action " + actionId)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            false
        }

        // Each row tap is turned into criteria according to the list type shown, and the fragment
        // then pops. The footer and reset rows ask for confirmation first.
        adapter.setCallback(object : SearchHistoryCallbacks<Pair<String, String>> {

            override fun onItemClick(
                view: View,
                position: Int,
                type: SearchHistoryAdapter.searchType?,
                item: Pair<String, String>
            ) {
                println(logTag + " -  item " + item.first + ":" + item.second)
                 when (type) {
                    // For example, item ("123", "Central,X") sends search_words_value 123,
                    // search_words Central, search_words_thing cat_ids, and the current box text
                    // as keywords.
                    SearchHistoryAdapter.searchType.estate -> {

                        delegate?.didSelectCriteria(
                            mutableListOf(
                                Pair("search_words_value", item.first),
                                Pair(
                                    "search_words",
                                    item.second.split(",").toMutableList()[0]
                                ),
                                Pair("search_words_thing", "cat_ids"),
                                Pair("keywords", searchEditText?.text.toString())
                            )
                        )
                    }
                    // History rows keep their criteria as a query string in item.second; when it
                    // holds search_words_value, that value is also sent as keywords.
                    SearchHistoryAdapter.searchType.history -> {
                        val _criteria = item.first.split(",").toMutableList()
                        val _criteriaMap = AppUtils.parseQueryParams(item.second)

                        val value =
                            _criteriaMap.firstOrNull { it.first == "search_words_value" }?.second

                        if(value!=null) {
                            _criteriaMap.add(Pair("keywords",value))
                        }
                        delegate?.didSelectCriteria(_criteriaMap)
                    }

                    // The value is taken from the stored result whose key and rebuilt text match,
                    // which keeps a value that contains commas whole. Only if none matches is the
                    // second comma field used: "A,12," splits into ["A","12",""] and gives "12".
                    // The pair is saved to the transData history under the shown text before it is
                    // sent.
                    SearchHistoryAdapter.searchType.transDataEstate -> {
                        val history = SearchHistory(
                            DefaultsKeys().transDataSearchHistory,
                            History.APPLICATION.transData
                        )
                        val value = estateResults?.results?.firstOrNull {
                            it.criteriaKey == item.first && suggestionText(it) == item.second
                        }?.criteriaValue ?: item.second.split(",").toMutableList()[1]
                        val pairList = mutableListOf(
                            Pair(
                                item.first,
                                value
                            )
                        )
                        history.add(item.second, pairList)
                        delegate?.didSelectCriteria(pairList)
                    }
                    else -> Unit
                }
                if (isAdded) {
                    parentFragmentManager.popBackStack()
                }
            }

            // Only on confirm is the preference named after the application plus "_search_history"
            // set to an empty string, with items and the model's history cleared. The not-found
            // message is then shown and the delegate told; cancel just closes the dialog.
            override fun onItemClearHistory(view: View) {
                // show alert to confirm clear and trigger delegate that a history is cleared
                if (!isAdded) {
                    return
                }
                val builder = AlertDialog.Builder(view.context)
                builder.setMessage(resources.getString(R.string.searchHistory_remove_all) + "?")
                builder.setPositiveButton(resources.getString(R.string.common_confirm)) { d, which ->
                    Log.i(logTag, "application " + application.name)
                    AppPreferences.putString(application.name + "_search_history", "")
                    items.clear()
                    (dataModel as SearchHistoryDataModel).clearHistoryItems()
                    emptyMessageView?.text =
                        String.format(
                            resources.getString(R.string.list_no_data_found).toString(),
                            resources.getString(R.string.list_dataName)
                        )
                    emptyMessageView?.visibility = View.VISIBLE
                    delegate?.didClearHistory()
                }
                builder.setNegativeButton(resources.getString(R.string.common_cancel)) { dialog,
                                                                         id ->

                }
                val alertDialog = builder.create()
                alertDialog.show()
            }

            // Asks for confirmation and, on confirm, runs resetActionProvider, which notifies the
            // delegate and pops this fragment.
            override fun onItemReset() {
                if (!isAdded) {
                    return
                }

                val message = resources.getString(R.string.menu_reset_criteria_msg)
                val context = context
                val confirmText = resources.getString(R.string.common_confirm)
                val cancelText = resources.getString(R.string.common_cancel)
                AppUtils.showAlertDialog(this@SearchHistoryFragment,
                    context,
                    message = message,
                    confirmText = confirmText,
                    confirmAction = resetActionProvider,
                    cancelText = cancelText)
            }
        })

        // Sets the hint for each application and decides which model reports to this fragment;
        // furniture gets no keyword model and shows items straight away as history.
        when (application) {
            History.APPLICATION.propertyBuy, History.APPLICATION.propertyRent, History.APPLICATION.officeBuy, History.APPLICATION.officeRent, History.APPLICATION.owner -> {
                defaultsModel.delegate = this

                if (isAdded) {
                    searchEditText?.hint =
                        getString(R.string.searchHistory_searchbar_placeholder)
                }
            }
            History.APPLICATION.estate, History.APPLICATION.estateOffice, History.APPLICATION.latestTrans -> {
                if (isAdded) {
                    searchEditText?.hint =
                        getString(R.string.searchHistory_searchbar_placeholder_furniture)
                }
                defaultsModel.delegate = this
            }
            History.APPLICATION.furniture -> {
                if (isAdded) {
                    searchEditText?.hint =
                        getString(R.string.searchHistory_searchbar_placeholder_furniture)
                }
                adapter.setSearchHistory(
                    items as? MutableList<Pair<String, String>> ?: throw Exception("List is expected"),
                    SearchHistoryAdapter.searchType.history
                )
            }
            History.APPLICATION.transData -> {
                if (isAdded) {
                    searchEditText?.hint =
                        getString(R.string.searchHistory_searchbar_placeholder_trans_data)

                    // Emptied before the watcher is attached, so this starts no search.
                    searchEditText?.setText("")

                }
                transDataModel.delegate = this
            }
            else -> Unit
        }

        // After 100 ms the saved keywords go back into the box with the cursor at the end. Only
        // then is the watcher attached, so putting them back does not start a search.
        Handler(Looper.getMainLooper()).postDelayed({

            // restore the keywords into the search box
            if (isAdded) {
                if ((keywords?.length ?: 0) > 0) {
                    keywords?.let {
                        searchEditText?.text?.clear()
                        searchEditText?.clearFocus()
                        searchEditText?.setText(it)
                        searchEditText?.setSelection(it.length)
                    }
                }
            }

            // attach the change listener after the keywords are restored
            searchEditText?.addTextChangedListener(textWatcher)
        }, 100)

    }
}
