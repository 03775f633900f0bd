/*
 * Shows a scrolling list of an estate's buy or rent transactions, with a third mode that shows no
 * list. onCreate reads the navigation values from saved state or from the arguments. onCreateView
 * inflates the binding, and setUI builds a fresh adapter and data model and hands them to the
 * inherited list fields. The URL it picks depends on selectedType. onViewCreated then wires the
 * toolbar, the RecyclerView and the scroll and refresh listeners, in that order, because
 * setupRecyclerView needs the adapter that setUI created. Results come back through
 * didBaseTableViewSuccess, didSvrReqFailWithError and loading, while the adapter calls selectType
 * and setUrl, and all of these share showList, selectedType and the three URLs.
 */
package com.torsavio.hse28_2.estate.controller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import app.listing2.ListRequestState
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.doubleToIntOrNull
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.styleButton
import com.torsavio.hse28_2.estate.adapter.LatestTransactionsListAdapter
import com.torsavio.hse28_2.estate.adapter.LatestTransactionsListAdapterDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailInfoTablePairItem
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item
import com.torsavio.hse28_2.estate.model.LatesTransListDataModel
import app.binding.LatestTransactionsListBinding
import app.listing2.BaseTableViewController
import app.search.AppNavigation
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * One instance serves as the callback target for the base list controller, the data model and the
 * adapter, so all three report into the same fields.
 */
class LatestTransactionsFragment : BaseTableViewController(),
    BaseTableViewControllerDelegate,
    Base_DataModelDelegate,
    LatestTransactionsListAdapterDelegate {

    /**
     * Set in onCreateView and cleared in onDestroy; requireBinding throws if it is read while this
     * is null.
     */
    private var binding: LatestTransactionsListBinding? = null
    private var listFooterViewCache: View? = null
    /**
     * Inflated on first read with the RecyclerView as layout parent but not attached, then cached;
     * the getter needs binding to be non-null.
     */
    private val listFooterView: View
        get() = listFooterViewCache
            ?: LayoutInflater.from(context)
                .inflate(R.layout.list_footer, binding!!.recyclerView, false)
                .also { listFooterViewCache = it }
    private var recyclerView: RecyclerView? = null
    private var dataLoaded = false
    /**
     * Written by the scroll listener and read there for the page label and the top button.
     */
    private var firstVisibleItem = 0
    private var transDataModel: LatesTransListDataModel? = null
    private var transAdapter: LatestTransactionsListAdapter? = null
    private var transItems: MutableList<Item> = mutableListOf()
    // Navigation Args
    private var catId: String? = null
    private var stateNo: String? = null
    private var blockNo: String? = null
    private var title: String? = null

    // Transaction information
    private var selectedType: Int = 0
    /**
     * Defaults to "0"; onCreate also turns a missing bundle value into "0".
     */
    private var selectedBlockNo: String? = "0"
    private var selectedStateNo: String? = "0"
    private var purchaseUrl: String? = null
    private var rentUrl: String? = null
    private var moreUrl: String? = null

    private var showList = false // true while the buy or rent list is shown

    /**
     * Handed to the adapter only in setupRecyclerView, so it must be set before the view is
     * created to be used.
     */
    private var detailList: List<DetailInfoTablePairItem>? = null

    /**
     * Same string that is used for screen logging and analytics.
     */
    val pageName: String = TAG

    private fun requireBinding(): LatestTransactionsListBinding = binding!!

    /**
     * Stores the rows only; they reach the adapter the next time setupRecyclerView runs.
     */
    fun setDetailList(detailList: List<DetailInfoTablePairItem>?) {
        this.detailList = detailList
    }

    private fun setupListeners() {
        // Top button click listener
        styleButton(requireBinding().btnTop, 12)
        requireBinding().btnTop.setOnClickListener { onScrollToTopClicked(it) }

        // RecyclerView scroll listener
        requireBinding().recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The cast holds because setupRecyclerView installs a LinearLayoutManager before
                // this listener is added.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // canScrollVertically(-1) is false when there is no content left above the
                // viewport.
                val atTop = !recyclerView.canScrollVertically(-1)

                // At top of list
                if (atTop) {
                    // Hides the top button only when item 0 is the first visible item; any other
                    // position leaves it unchanged.
                    if (layoutManager.findFirstVisibleItemPosition() != 0) return
                    requireBinding().btnTop.setVisibility(View.GONE)
                    return
                }

                // Scrolling up
                if (dy < 0) {
                    // Scrolling up only records the position, so the load-more check, the top
                    // button and the page label are left alone.
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    return
                }

                // Scrolling down
                if (dy > 0) {
                    // Load more data when reaching bottom
                    if (showList) {
                        // Load-more threshold, using integer division: with 80 items, 80/8 = 10
                        // gives a target of 70, so 10 children plus a last visible position of 60
                        // triggers a request.
                        val visibleItemCount = layoutManager.childCount
                        val totalItemCount = layoutManager.itemCount
                        val pastVisibleItems = layoutManager.findLastVisibleItemPosition()
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                        // A request is made only while more pages are expected, no refresh is
                        // running, and the next page is neither empty nor the literal "null".
                        if (hasMore && !requireBinding().swipeRefreshLayout.isRefreshing &&
                            (dataModel.nextPage != "" && dataModel.nextPage != "null")
                        ) {
                            if ((visibleItemCount + pastVisibleItems) >=
                                (totalItemCount - (totalItemCount / 8))) {
                                listFooterView.findViewById<TextView>(R.id.footerNoMoreData).setVisibility(View.GONE)
                                listFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).setVisibility(View.VISIBLE)
                                // Clearing hasMore and disabling pull-to-refresh stop a second
                                // request from starting during this one; reloading is false here,
                                // unlike the refresh and type-switch paths, which pass true.
                                hasMore = false
                                requireBinding().swipeRefreshLayout.setEnabled(false)
                                reloading = false
                                dataModel.requestData(reloading, criteria, paginated, history)
                            }
                        }

                        // Show scroll to top button when scrolled down
                        if (firstVisibleItem > 0) {
                            requireBinding().btnTop.setVisibility(View.VISIBLE)
                        }
                    }

                    // Update page indicator
                    if (totalItems > 0 && firstVisibleItem > 0) {
                        val totalCount = grantTotalCount?.parseDoubleOrNull() ?: 0.0
                        val totalPages = doubleToIntOrNull(Math.ceil(totalCount / totalItems))
                        // Integer division, so positions 2 to 21 fall on page 0 when totalItems is
                        // 20.
                        val currentPage = (firstVisibleItem - 2) / totalItems
                        val label = currentPage + 1
                        val displayText = "$label/$totalPages"
                        if (currentPage < 1) {
                            // isAdded guards the resources lookup, which needs an attached
                            // fragment.
                            if (isAdded) requireBinding().btnTop.setText(resources.getString(R.string.common_page, displayText))
                        } else {
                            if (isAdded) requireBinding().btnTop.setText(resources.getString(R.string.common_page, displayText))
                        }
                    }
                }
            }
        })

        // Pull to refresh listener
        val swipeRefresh = requireBinding().swipeRefreshLayout
        swipeRefresh.setColorSchemeResources(R.color.color_green)
        // The listener receives the same layout instance, so onRefreshTriggered can check its
        // refreshing state.
        swipeRefresh.setOnRefreshListener { onRefreshTriggered(swipeRefresh) }
    }

    // scroll to top
    private fun onScrollToTopClicked(view: View) {
        // Hides the button at once rather than waiting for the scroll listener to reach the top.
        requireBinding().btnTop.setVisibility(View.GONE)
        requireBinding().recyclerView.scrollToPosition(0)
    }

    // Pull to refresh
    private fun onRefreshTriggered(layout: SwipeRefreshLayout) {
        // Acts only while the layout reports refreshing; items are cleared right away, and the
        // request is posted to the main looper with zero delay so it runs after this callback
        // returns.
        if (layout.isRefreshing) {
            items.clear()
            Handler(Looper.getMainLooper()).postDelayed({
                reloading = true
                dataModel.requestData(reloading, criteria, paginated, history)
            }, 0)
        }
    }


    // Recyclerview
    private fun setupRecyclerView() {
        // Dropping the cache makes the footer inflate again against the current binding's
        // RecyclerView.
        listFooterViewCache = null
        recyclerView = requireBinding().recyclerView
        recyclerView?.setHasFixedSize(true)
        recyclerView?.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView?.let {
            // transAdapter comes from setUI in onCreateView; if it were null, null would still be
            // installed as the adapter below.
            if (transAdapter != null) {
                detailList?.let { it1 ->
                    transAdapter?.setDetailInfo(it1)
                }
                transAdapter?.setUrls(purchaseUrl, rentUrl, moreUrl)
                transAdapter?.setFilterParams(
                    catId,
                    stateNo,
                    blockNo,
                    selectedStateNo,
                    selectedBlockNo,
                    selectedType,
                )
                transAdapter?.setFooterView(listFooterView)
            }
            // Turning off the item animator removes change animations when whole pages are swapped
            // in; footerView is the inherited field that didBaseTableViewSuccess and selectType
            // read.
            it.adapter = transAdapter
            it.setItemAnimator(null)
            footerView = listFooterView
        }
    }

    // BaseTableViewControllerDelegate
    override fun didBaseTableViewSuccess(done: Boolean) {
        Log.i(
            "propertyList", "didBaseTableViewSuccess property list - done"
        )

        // Returns before touching any views or resources if the fragment is detached.
        if (!isAdded) return
        footerView?.apply {
            // With items present, the footer shows the "no more data" text formatted with dataName
            // and hides its spinner. With no items, only the text is hidden.
            if (items.size > 0) {
                findViewById<TextView>(R.id.footerNoMoreData).apply {
                    setVisibility(View.VISIBLE)
                    val appText = resources.getString(R.string.list_no_more_data)
                    val nameText = resources.getString(dataName)
                    text = String.format(appText, nameText)
                }
                findViewById<ProgressBar>(R.id.footerProgressBar).setVisibility(View.GONE)
            } else {
                findViewById<TextView>(R.id.footerNoMoreData).apply {
                    setVisibility(View.GONE)

                }
            }
        }
        var headerData: MutableList<DetailInfoTablePairItem?>? = null
        // extraData is cast without a type check to a list of detail pairs; a non-list value skips
        // URL extraction.
        if (extraData is List<*>) {
            headerData = (extraData as? List<DetailInfoTablePairItem?>)?.toMutableList()
            // Re-reads the URLs only when one of them is an empty string, since a null one does
            // not count, or when catId is null, empty or "0". For example, purchaseUrl null,
            // rentUrl "a", moreUrl "b" and catId "12" skips this block.
            if (purchaseUrl?.isEmpty() == true || rentUrl?.isEmpty() == true ||
                moreUrl?.isEmpty() == true || catId.isNullOrEmpty() || catId == "0"
            ) {
                // Parsing url for call detail transaction listing
                purchaseUrl =
                    headerData?.find { it?.key?.contains("transactionBuyUrl") == true }?.value ?: ""
                rentUrl =
                    headerData?.find { it?.key?.contains("transactionRentUrl") == true }?.value ?: ""

                moreUrl =
                    headerData?.find { it?.key?.contains("historyMoreUrl") == true }?.value ?: ""


                catId = headerData?.find { it?.key?.contains("searchForm_catid") == true }?.value ?: ""
                (requireBinding().recyclerView.adapter as LatestTransactionsListAdapter).setUrls(
                    purchaseUrl,
                    rentUrl,
                    moreUrl,
                    catId
                )
            }
        }

        // Takes out the four URL and category rows so that only displayable detail rows reach the
        // adapter; a null row has no key, passes this filter and is dropped later by
        // filterNotNull.
        val filteredList = (extraData as? List<DetailInfoTablePairItem?>)?.toMutableList()
            ?.filter { ktDetailInfo ->
                val key = ktDetailInfo?.key
                !(key?.contains("transactionBuyUrl") == true || key?.contains("transactionRentUrl") == true || key?.contains(
                    "historyMoreUrl"
                ) == true || key?.contains("searchForm_catid") == true)
            }


        // After a reload, jumps back to the first row so the new data is shown from the top.
        if (reloading) {
            requireBinding().recyclerView.scrollToPosition(0)
        }

        if (showList) {
            // Any exception from the adapter cast or from setDetailInfo is caught and ignored, so
            // the loading overlay below is still hidden.
            try {
                (requireBinding().recyclerView.adapter as LatestTransactionsListAdapter).setDetailInfo(
                    filteredList?.filterNotNull()
                )
            } catch (ex: Exception) {
            }
            setVisibleOrGone(requireBinding().flLoadingTrans, false)
        } else {
            // In non-list mode, the empty label and the inherited progress bar are hidden instead
            // of the overlay.
            requireBinding().tvDataNotFound.setVisibility(View.GONE)
            progressBar?.setVisibility(View.GONE)
        }

        // The first successful result turns paginated on once; every later request from scrolling,
        // refresh or selectType passes true.
        if (!dataLoaded) {
            paginated = true
            dataLoaded = true
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
    ) {
        // Pull-to-refresh is enabled again because the load-more path disables it before each
        // request.
        refreshLayout?.setEnabled(true)
        progressBar?.setVisibility(View.GONE)
        loadingLayout?.let { setVisibleOrGone(it, false) }
        // The error is stored before the isAdded check, so it is kept even when nothing can be
        // shown.
        this.errorMessage = errorMsg
        this.errorCode = errorCode
        if (!isAdded) return
        // A retry reloads the same request unless the server named a redirect target.
        if (redirectTo == null) retryAction = reloadAction()
        else retryAction = redirectAction(redirectTo)
        showError(errorMsg, errorCode)
    }

    override fun loading(isShow: Boolean) {
        if (!isAdded) return
        // Only the transactions overlay is toggled; the inherited progressBar is handled
        // elsewhere.
        setVisibleOrGone(requireBinding().flLoadingTrans, isShow)
    }

    /**
     * Gives the binding's views to the inherited fields and creates a new adapter and data model
     * each time the view is created.
     */
    private fun setUI() {
        refreshLayout = requireBinding().swipeRefreshLayout
        emptyLabel = requireBinding().tvDataNotFound
        progressBar = requireBinding().progressBar
        // Replaces only an empty title; a null title stays null.
        if (title?.isEmpty() == true) {
            title = resources.getString(R.string.estate_detail_property_transactions)
        }
        // adapter
        transAdapter = LatestTransactionsListAdapter(this)
        transAdapter?.delegate = this
        // model
        transDataModel = LatesTransListDataModel(requireContext())
        transDataModel?.delegate = this
        // Selects the starting source: 0 uses purchaseUrl and 1 uses rentUrl, both with the list
        // shown. Any other value, such as 2, gives a null URL and showList false.
        val url = when (selectedType) {
            0 -> {
                showList = true
                purchaseUrl
            }

            1 -> {
                showList = true
                rentUrl
            }

            else -> {
                showList = false
                null
            }
        }
        transDataModel?.setUrl(url)
        // The cast throws if the data model does not implement ListRequestState.
        dataModel = transDataModel as ListRequestState

        dataQuantifier = R.string.estate_dataQuantifier
        dataName = R.string.estate_detail_property_transactions
        delegate = this
        // The inherited items list and transItems become the same list object, so clearing either
        // one clears both.
        items = transItems as MutableList<Any>
        adapter = transAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, and back behaves like the toolbar
        // back button.
        activity?.onBackPressedDispatcher?.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    createPopAction()?.invoke()
                }
            })
        // Saved state takes priority over the arguments; getInt returns 0 when the type key is
        // missing.
        with(savedInstanceState) {
            if (this != null) {
                title = getString(ARG_TITLE)
                catId = getString(ARG_CAT_ID)
                stateNo = getString(ARG_STATE_NO)
                blockNo = getString(ARG_BLOCK_NO)
                selectedStateNo = getString(ARG_SELECTED_STATE_NO) ?: "0"
                selectedBlockNo = getString(ARG_SELECTED_BLOCK_NO) ?: "0"
                purchaseUrl = getString(ARG_BUY)
                rentUrl = getString(ARG_RENT)
                moreUrl = getString(ARG_HISTORY)
                selectedType = getInt(ARG_SELECTED_TYPE)
            } else {
                arguments?.let { args ->
                    title = args.getString(ARG_TITLE)
                    catId = args.getString(ARG_CAT_ID)
                    stateNo = args.getString(ARG_STATE_NO)
                    blockNo = args.getString(ARG_BLOCK_NO)
                    selectedStateNo = args.getString(ARG_SELECTED_STATE_NO) ?: "0"
                    selectedBlockNo = args.getString(ARG_SELECTED_BLOCK_NO) ?: "0"
                    purchaseUrl = args.getString(ARG_BUY)
                    rentUrl = args.getString(ARG_RENT)
                    moreUrl = args.getString(ARG_HISTORY)
                    selectedType = args.getInt(ARG_SELECTED_TYPE)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The binding must exist before setUI, which reads its views.
        super.onCreateView(inflater, container, savedInstanceState)
        binding = LatestTransactionsListBinding.inflate(inflater, container, false)
        setUI()
        return requireBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Views and models are released here in onDestroy, not in onDestroyView.
        binding = null
        detailList = null
        catId = null
        stateNo = null
        blockNo = null
        title = null
        purchaseUrl = null
        rentUrl = null
        moreUrl = null
        recyclerView = null
        transDataModel = null
        transAdapter = null
    }

    override fun onPause() {
        super.onPause()
        if (isAdded) {
            // Analytics page timing runs only when the "baiduAnalytics" preference is on;
            // onPageEnd pairs with onPageStart in onResume.
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageEnd(requireContext(), TAG)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs a separate name on each resume, apart from the TAG logged in onViewCreated.
        logFragmentScreenView(TAG + "_onResume")
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), TAG)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the same keys that onCreate reads, so a recreated fragment restores its selection
        // and URLs.
        super.onSaveInstanceState(outState)
        with(outState) {
            putString(ARG_TITLE, title)
            putString(ARG_CAT_ID, catId)
            putString(ARG_STATE_NO, stateNo)
            putString(ARG_BLOCK_NO, blockNo)
            putString(ARG_SELECTED_STATE_NO, selectedStateNo)
            putString(ARG_SELECTED_BLOCK_NO, selectedBlockNo)
            putString(ARG_BUY, purchaseUrl)
            putString(ARG_RENT, rentUrl)
            putString(ARG_HISTORY, moreUrl)
            putInt(ARG_SELECTED_TYPE, selectedType)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding().toolbarLatestTrans.tvToolBarTitle.setText(title)
        requireBinding().toolbarLatestTrans.rlToolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction()?.invoke()
            }
        })

        // Only a recreated fragment issues a request here; on first creation no request is made in
        // this method.
        if (savedInstanceState != null) dataModel.requestData(reloading, criteria, paginated, history)
        logFragmentScreenView(TAG)
        setVisibleOrGone(requireBinding().flLoadingTrans, true)
        // The recycler is set up before the listeners because the scroll listener casts its layout
        // manager and uses the footer.
        setupRecyclerView()
        // Setup scroll and refresh listeners
        setupListeners()
    }


    /**
     * Returns a lambda that clears "appEntry" and "appSubEntry" and then pops the back stack; it
     * does nothing if the fragment is detached.
     */
    private fun createPopAction(): (() -> Unit)? = {
        if (isAdded) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            parentFragmentManager.popBackStack()
        }

    }

    /**
     * Called by the adapter when the user switches mode. Types 0 and 1 clear the list and reload
     * it from the matching URL, and type 2 only hides the footer text; the overlay is shown for
     * every value.
     */
    override fun selectType(selectedType: Int) {

        requireBinding().tvDataNotFound.setVisibility(View.GONE)
        // Resetting totalItems keeps the page label hidden until the new data fills it in.
        totalItems = 0
        this.selectedType = selectedType
        when (selectedType) {
            0, 1 -> {
                this.items.clear()
                // For example, type 1 points the data model at rentUrl before the reload.
                transDataModel?.setUrl(if (selectedType == 0) purchaseUrl else rentUrl)
                dataModel = transDataModel as ListRequestState
                reloading = true
                dataModel.requestData(reloading, criteria, paginated, history)
                showList = true
            }

            2 -> {
                footerView?.findViewById<TextView>(R.id.footerNoMoreData)?.setVisibility(View.GONE)
                showList = false
            }
        }
        setVisibleOrGone(requireBinding().flLoadingTrans, true)
    }

    /**
     * Only stores the values; the data model picks up a new URL at the next selectType call.
     */
    override fun setUrl(
        buyUrl: String?, rentUrl: String?, historyUrl: String?, cat_id: String?
    ) {
        this.purchaseUrl = buyUrl
        this.rentUrl = rentUrl
        this.moreUrl = historyUrl
        this.catId = cat_id
    }

    companion object {
        private const val TAG = "LatestTransactionsListVC"
        private const val ARG_TITLE = "title"
        private const val ARG_CAT_ID = "cat_id"
        private const val ARG_STATE_NO = "state_no"
        private const val ARG_BLOCK_NO = "block_no"
        private const val ARG_SELECTED_STATE_NO = "SELECTED_STATE_NO"
        private const val ARG_SELECTED_BLOCK_NO = "SELECTED_BLOCK_NO"
        /**
         * These three keys use the same strings that didBaseTableViewSuccess looks for in the
         * header rows.
         */
        private const val ARG_BUY = "transactionBuyUrl"
        private const val ARG_RENT = "transactionRentUrl"
        private const val ARG_HISTORY = "historyMoreUrl"
        private const val ARG_SELECTED_TYPE = "Selected"

        /**
         * Selected state and block numbers left null here become "0" when onCreate reads them.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            cat_id: String,
            state_no: String,
            block_no: String,
            selected_state_no: String? = null,
            selected_block_no: String? = null,
            buyUrl: String? = null,
            rentUrl: String? = null,
            historyUrl: String? = null,
            selectedType: Int = 0,
        ) = LatestTransactionsFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_CAT_ID, cat_id)
                putString(ARG_STATE_NO, state_no)
                putString(ARG_BLOCK_NO, block_no)
                putString(ARG_SELECTED_STATE_NO, selected_state_no)
                putString(ARG_SELECTED_BLOCK_NO, selected_block_no)
                putString(ARG_BUY, buyUrl)
                putString(ARG_RENT, rentUrl)
                putString(ARG_HISTORY, historyUrl)
                putInt(ARG_SELECTED_TYPE, selectedType)
            }
        }
    }
}
