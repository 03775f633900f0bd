package com.torsavio.hse28_2.property.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.PropertyListTableBinding
import app.listing2.BaseTableViewController
import android.widget.CheckBox
import app.property.listing.PropertyListTableViewController
import app.property.listing.ResetDataAltClickListener
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.property.adapter.PropertyListAdapterDelegate
import prefs.AppPreferences
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.property.model.PropertyDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R

/**
 * The property search list that PropertyViewController hosts under its filter bar: loads pages of
 * listings for the criteria the host sets (PropertyDataModel, property.apiUrls.search or the owner's
 * mylisting_search), shows them through PropertyListTableViewController and reports loads, scrolling
 * and the poster box to the host's PropertyListTableViewControllerDelegate.
 */
class PropertyListFragment : BaseTableViewController(), BaseTableViewControllerDelegate, PropertyListAdapterDelegate {
    private var binding: PropertyListTableBinding? = null
    var recyclerView: RecyclerView? = null
    var buyRent: Property_Key.BuyRent = Property_Key.BuyRent.BUY
    var mobilePageChannel: Property_Key.MobilePageChannel = Property_Key.MobilePageChannel.ALL
    var isOwner = false
    var resetCallback: (() -> Unit)? = null
    private var reloadCallback: (() -> Unit)? = null
    private var autoRefresh = false
    private var dataNameText: String? = null
    private var listDelegate: PropertyListTableViewControllerDelegate? = null
    val listAdapter by lazy { PropertyListTableViewController(this).also { it.actions.adapterDelegate = this } }

    /** The criteria of the search shown (PropertySearchCoroutine reads its channel, sort and options from them). */
    val searchParams: List<Pair<String, String>>? get() = criteria
    /** The channel the list was opened with: a search on it without keyword, sort or options keeps the plain title. */
    val defaultChannel: Property_Key.MobilePageChannel
        get() = arguments?.getString("mobilePageChannel")?.findChannelByTag() ?: Property_Key.MobilePageChannel.ALL
    val resultCount: String? get() = formatCount(grantTotalCount ?: totalItems.toString())
    val searchSortOrder: String? get() = criteria?.firstOrNull { it.first == "sortBy" }?.second
    val searchFilters: List<Pair<String, String>> get() = criteria.orEmpty().filter { it.first != "sortBy" }

    /** The search bar's keyword of the search shown, if any. */
    fun getSearchKeyword(): String? =
        criteria?.firstOrNull { (it.first == "search_words_value" || it.first == "search_words") && it.second.isNotEmpty() }?.second

    /** Whether the list may ask to keep this search (not when the search asked to skip it once: overseas, or no search text). */
    fun shouldShowKeepDialog(): Boolean =
        !AppPreferences.getBoolean("property_previous_search_history_skip_once${buyRent.tag}${mobilePageChannel.tag}", false)

    /** The search's title above the rows (empty on the channel's plain search). */
    fun updateSearchTitle(title: String) {
        binding?.tipTextView?.setTextOrHide(title)
    }

    /**
     * A row's page changed the list (a delete, a bump, documents provided): its search loads again from the backend,
     * and an owner's list asks the host's menu again for its counts.
     */
    override fun refreshData() {
        if (isAdded) applyCriteria(criteria ?: emptyList())
        if (isAdded && isOwner) reloadCallback?.takeIf { autoRefresh }?.invoke()
    }

    override fun resetData() {
        resetCallback?.invoke()
    }

    override fun didLoadListData() {
        listDelegate?.didLoadListData()
    }

    /** The search list shows no leaflets. */
    override fun didLoadLeaflets(leafletIDs: MutableMap<String, Pair<Int, CheckBox>>) {}

    companion object {
        /** The list's adapter, whose row actions take the search's channel and criteria (the subscribe row passes them on). */
        fun getActions(fragment: PropertyListFragment): PropertyListTableViewController = fragment.listAdapter

        fun newInstance(
            buyRent: Property_Key.BuyRent,
            mobilePageChannel: Property_Key.MobilePageChannel,
            isOwner: Boolean,
            isDeepLink: Boolean,
            isShowSubscribeBar: Boolean
        ): PropertyListFragment = PropertyListFragment().apply {
            arguments = Bundle().apply {
                putString("buyRent", buyRent.tag)
                putString("mobilePageChannel", mobilePageChannel.tag)
                putBoolean("isOwner", isOwner)
                putBoolean("isDeepLink", isDeepLink)
                putBoolean("isShowSubscribeBar", isShowSubscribeBar)
            }
        }
    }

    fun setDelegate(delegate: PropertyListTableViewControllerDelegate?) {
        listDelegate = delegate
    }

    @JvmName("setCriteriaList")
    fun setCriteria(criteria: MutableList<Pair<String, String>>) {
        this.criteria = criteria
    }

    fun setSearchHistory(history: List<HistoryItem>) {
        this.history = history
    }

    /** Forgets the search history the list stores its searches in (the host cleared it). */
    fun clearHistory() {
        history = mutableListOf()
    }

    @JvmName("getItemList")
    fun getItems(): MutableList<Any> = items

    @JvmName("setPaginatedMode")
    fun setPaginated(paginated: Boolean) {
        this.paginated = paginated
    }

    @JvmName("setDisplayCountMode")
    fun setDisplayCount(displayCount: Boolean) {
        this.displayCount = displayCount
    }

    @JvmName("setJustInBackgroundMode")
    fun setJustInBackground(justInBackground: Boolean) {
        this.justInBackground = justInBackground
    }

    fun setReloadAction(action: () -> Unit) {
        reloadCallback = action
    }

    fun setResetAction(action: () -> Unit) {
        resetCallback = action
    }

    /** A pull on the list loads its search again; before the host gave it one, with auto refresh the pull asks the host's menu again. */
    fun setAutoRefresh(autoRefresh: Boolean) {
        this.autoRefresh = autoRefresh
    }

    fun setDataNameRes(res: Int) {
        dataName = res
        dataNameText = null
    }

    fun setDataName(name: String) {
        dataNameText = name
    }

    fun notifyDataChanged() {
        listAdapter.refresh()
    }

    /** Draws the rows again (the search's own refresh loads the new criteria; a load started here would make it drop them). */
    fun reload() {
        if (isAdded) listAdapter.refresh()
    }

    /** "<count> <quantifier> <data name>" for the last loaded search. */
    fun listCountText(): CharSequence {
        val name = dataNameText ?: getString(dataName)
        return "${formatCount(grantTotalCount ?: totalItems.toString())} ${getString(dataQuantifier)}$name"
    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        if (!isAdded) return
        footerView?.findViewById<View>(R.id.footerProgressBar)?.visibility = if (hasMore) View.VISIBLE else View.GONE
        listDelegate?.didShowOutputPosterBox(dataModel.createPosterBox != null)
        listAdapter.setShowResetRow(!hasMore)
        if (!appending) PropertySearchCoroutine(this, AppPreferences.getString("params_search_str", ""), resultCount).run()
        listDelegate?.didEnableVisitNFav()
        listDelegate?.didLoadListData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PropertyListTableBinding.inflate(inflater, container, false)
        arguments?.getString("buyRent")?.findBuyRentByTag()?.let { buyRent = it }
        arguments?.getString("mobilePageChannel")?.findChannelByTag()?.let { mobilePageChannel = it }
        isOwner = arguments?.getBoolean("isOwner") ?: false
        if (dataModel !is PropertyDataModel) dataModel = PropertyDataModel(requireContext(), buyRent, mobilePageChannel, isOwner)
        adapter = listAdapter
        dataQuantifier = R.string.property_dataQuantifier
        dataName = R.string.property_dataName
        delegate = this
        // A redirect the list is answered with (a guest's "log in first") opens in the activity's deep-link container, over the page.
        requestCode = R.id.deepLinkFragmentContainer
        // The host loads the list once its menu has given the criteria (loadData / applyCriteria).
        initialized = true
        retryAction = reloadAction()
        super.onCreateView(inflater, container, savedInstanceState)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        refreshLayout = b.swipeRefreshLayout
        emptyLabel = b.tvDataNotFound
        b.tvDataNotFound.setOnClickListener(ResetDataAltClickListener(listAdapter.actions))
        progressBar = b.progressBar
        recyclerView = b.recyclerView
        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        b.recyclerView.adapter = listAdapter
        b.swipeRefreshLayout.setOnRefreshListener {
            criteria?.let { applyCriteria(it) } ?: reloadCallback?.takeIf { autoRefresh }?.invoke() ?: reload()
        }
        b.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) listDelegate?.simpleCompanyInfo(dy > 0)
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                // Near the end of what is shown, the next page is asked for.
                if (hasMore && paginated && !dataModel.running_lock && manager.findLastVisibleItemPosition() >= items.size - 3) {
                    appending = true
                    reloading = false
                    dataModel.requestData(false, criteria, paginated, history)
                }
            }
        })
    }

    override fun onDestroyView() {
        recyclerView?.adapter = null
        recyclerView = null
        super.onDestroyView()
        binding = null
    }
}
