/*
 * Shows a paged property list in a RecyclerView, built on BaseTableViewController, which holds the
 * data model, the items, the paging flags and the request criteria. onCreateView copies the
 * fragment arguments and this fragment's own objects into the base class fields. onViewCreated
 * then wires the views, the recycler and the listeners, so the fragment must be created through
 * newInstance for those arguments to exist. Scrolling down near the end asks the data model for
 * the next page, and each scroll-state change recomputes the page label on the back-to-top button.
 * Pull-to-refresh either hands off to the host's reload action or clears all paging state and
 * requests again. The data-model callbacks then set the footer to "no more data" or hide its
 * spinner.
 */
package com.torsavio.hse28_2.epi.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.LatestTransListBinding
import app.historical.LatestTransAdapter
import app.listing2.BaseTableViewController
import app.recyclerview.attachDirectionLock
import app.search.AppNavigation
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.applyCornerRadius
import com.torsavio.hse28_2.basic.model.doubleToIntOrNull
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.getSafeContext
import com.torsavio.hse28_2.basic.model.handleException
import com.torsavio.hse28_2.basic.model.isGooglePlayAvailable
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.epi.model.LatestTransListDataModel
import com.torsavio.hse28_2.property.controller.PropertyViewController
import com.torsavio.hse28_2.property.model.Property.PropertyListItem
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * Acts as its own table and data-model delegate: onCreateView sets delegate to this, and the base
 * class reports results back through the overrides below.
 */
class PropertyListFragment : BaseTableViewController(), BaseTableViewControllerDelegate,
        Base_DataModelDelegate, PropertyOtherPlatformDataModelDelegate {
    /**
     * Set in onCreateView from isGooglePlayAvailable. When true, the page-label computation
     * subtracts one from the visible position before dividing.
     */
    var isTablet = false

    var onCloseCallback: (() -> Unit)? = null
    //region Properties
    private var binding: LatestTransListBinding? = null
    /**
     * Throws if called before onCreateView or after onDestroyView, because onDestroyView sets
     * binding to null.
     */
    private fun getBinding(): LatestTransListBinding = binding!!
    var recyclerView: RecyclerView? = null
    private var totalPages: Int = 0
    /**
     * Updated only by onScrolled. onScrollStateChanged declares a local of the same name that
     * holds the last visible position, so it never reads this field.
     */
    private var firstVisiblePosition = 0

    private var pendingRequestId: String? = null
    private var cachedDataKey: String? = null
    private var requestOffset: Int = 0
    private var showHistoryReminder = true

    /**
     * Uses requireContext on first access, so it must first be touched while the fragment is
     * attached. onCreateView does that when it assigns it to dataModel.
     */
    val dataModel5 by lazy { LatestTransListDataModel(requireContext()) }
    val listAdapter by lazy { LatestTransAdapter(requireContext(), this) }
    /**
     * onCreateView hands this same list object to the base class as items through a cast, so
     * clearing items also empties this list.
     */
    private var listItems: MutableList<PropertyListItem> = mutableListOf()
    var isFirstPageLoaded = false
    var isLoadingMore = false
    var nextPageToken: String? = null
    var totalCountText: String? = null
    var isDeepLink: Boolean? =null
    /**
     * Inflated once, with the recycler as the layout parent but not attached to it. The adapter,
     * the base footerView and the paging code all share this single view, so its spinner and "no
     * more data" label reflect the latest request.
     */
    val footerView3: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.furniture_footer, getBinding().recyclerView, false)
    }

    var buyRent: Property_Key.BuyRent? = null
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    var isOwner: Boolean? = null
    var isShowSubscribeBar: Boolean? = null
    var dataList: MutableList<Any> = mutableListOf()
    override fun reset2() {
        super.reset2()
    }
    var keyword: String = ""

    /** The host's menu reload (LatestTransViewController): with the menu on, a pull on the list asks the menu again. */
    private var reloadCallback: (() -> Unit)? = null
    /**
     * Stored only through setResetAction.
     */
    var resetCallback: (() -> Unit)? = null
    private var menuEnabled = false

    /**
     * Used by pull-to-refresh only when setMenuEnabled(true) has also been called; either alone
     * leaves the normal reload in place.
     */
    fun setReloadAction(action: () -> Unit) {
        reloadCallback = action
    }

    fun setResetAction(action: () -> Unit) {
        resetCallback = action
    }

    fun setMenuEnabled(enabled: Boolean) {
        menuEnabled = enabled
    }



    //endregion

    companion object {
        /**
         * Stores the enums by their tag strings, which onCreateView turns back with
         * findBuyRentByTag and findChannelByTag. A null isDeepLink is stored as false and a null
         * isShowSubscribeBar as true.
         */
        fun newInstance(
                buyRent: Property_Key.BuyRent,
                mobilePageChannel: Property_Key.MobilePageChannel,
                isOwner: Boolean,
                isDeepLink: Boolean?,
                isShowSubscribeBar: Boolean?): PropertyListFragment {
            val fragment = PropertyListFragment()
            val args = Bundle()
            args.putString("buyRent", buyRent.tag)
            args.putString("mobilePageChannel", mobilePageChannel.tag)
            args.putBoolean("isOwner", isOwner)
            args.putBoolean("isDeepLink", isDeepLink ?:false)
            args.putBoolean("isShowSubscribeBar", isShowSubscribeBar ?: true)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Picks one stored history list by buy/rent crossed with the history type, for six cases in
     * all. It returns a new empty list when buyRent is not yet set or when the chosen key holds
     * null. Each branch builds a fresh DefaultsKeys to read its property.
     */
    fun getHistoryItems(type: PropertyViewController.HISTORY_TYPE): MutableList<HistoryItem> {
        val buyRent = this.buyRent ?: return mutableListOf()
        val rr = when (buyRent) {
            Property_Key.BuyRent.BUY -> {
                when (type) {
                    PropertyViewController.HISTORY_TYPE.Search -> DefaultsKeys().propertyBuySearchHistory
                    PropertyViewController.HISTORY_TYPE.Favourite -> DefaultsKeys().propertyBuyFav
                    PropertyViewController.HISTORY_TYPE.Visited -> DefaultsKeys().propertyBuyVisited
                }
            }
            Property_Key.BuyRent.RENT -> {
                when (type) {
                    PropertyViewController.HISTORY_TYPE.Search -> DefaultsKeys().propertyRentSearchHistory
                    PropertyViewController.HISTORY_TYPE.Favourite -> DefaultsKeys().propertyRentFav
                    PropertyViewController.HISTORY_TYPE.Visited -> DefaultsKeys().propertyRentVisited
                }
            }
        }
        return rr ?: mutableListOf()
    }


    private fun setupListeners() {

        // setup back-to-top button
        getBinding().btnTop.applyCornerRadius(12)
        // Jumping to the top also hides the button and resets the label to page 1 of totalPages,
        // without waiting for a scroll-state change.
        getBinding().btnTop.setOnClickListener {
            getBinding().btnTop.visibility = View.GONE
            getBinding().recyclerView.scrollToPosition(0)
            getBinding().btnTop.text = resources.getString(
                    R.string.common_page,
                    "1" + "/" + totalPages)
        }

        // setup scroll listener
        getBinding().recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // When canScrollVertically(-1) is false the list is at its top, so the button is
            // hidden once the first item is visible. Otherwise, scrolling up only records the
            // first visible position, and scrolling down may request the next page.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val llm = recyclerView.layoutManager as LinearLayoutManager
                if (recyclerView.canScrollVertically(-1)) {
                    if (dy < 0) {
                        firstVisiblePosition = llm.findFirstVisibleItemPosition()
                    } else if (dy > 0) {
                        val visibleItemCount = llm.childCount
                        val totalItemCount = llm.itemCount
                        val pastVisibleItems = llm.findLastVisibleItemPosition()
                        firstVisiblePosition = llm.findFirstVisibleItemPosition()
                        // Loads more once visible children plus the last visible position reach
                        // seven eighths of the item count. For example, with 40 items, 6 children
                        // and the last visible item at 29: 6+29=35 >= 40-5=35, so it fires. It
                        // also needs hasMore, no refresh in progress, and a nextPage that is
                        // neither empty nor the text "null".
                        if (this@PropertyListFragment.hasMore && (!binding!!.swipeRefreshLayout.isRefreshing) && (dataModel.nextPage != "" && dataModel.nextPage != "null") && visibleItemCount + pastVisibleItems >= totalItemCount - totalItemCount / 8) {
                            footerView3.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                            footerView3.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.VISIBLE
                            // Clearing hasMore stops the next scroll events from sending the same
                            // request again while this one is pending. reloading=false tells the
                            // data model this is an appended page, not a reload.
                            this@PropertyListFragment.hasMore = false
                            reloading = false
                            dataModel.requestData(reloading, criteria, paginated, history)
                        }
                        getBinding().btnTop.visibility = View.VISIBLE
                    }
                } else {
                    if (llm.findFirstVisibleItemPosition() == 0) {
                        getBinding().btnTop.visibility = View.GONE
                    }
                }
            }

            // Recomputes the page label whenever the scroll state changes. Note what the locals
            // hold: firstVisiblePosition is the last visible position, pastVisibleItems is the
            // item count, visibleItemCount is the last completely visible position, and
            // totalItemCount is the first visible position.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.i("onScrollStateChanged", "newState:" + newState + " ")
                try {
                    val llm = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisiblePosition = llm.findLastVisibleItemPosition()

                    val pastVisibleItems = llm.itemCount
                    var visibleItemCount = llm.findLastCompletelyVisibleItemPosition()
                    var totalItemCount = llm.findFirstVisibleItemPosition()
                    // Skipped while detached or when the last visible position is 0, which leaves
                    // the label unchanged.
                    if (isAdded && firstVisiblePosition > 0) {

                        if (this@PropertyListFragment.totalItems > 0) {

                            // A grantTotalCount of 10 or less, or one that does not parse, shows
                            // "1/1", as does a totalItems of 0.
                            if ((this@PropertyListFragment.grantTotalCount?.stringToIntOrNull() ?: 0) > 10) {

                                val pages = this@PropertyListFragment.grantTotalCount?.parseDoubleOrNull()
                                        ?.let { it / this@PropertyListFragment.totalItems } ?: 0.0

                                // totalPages is the ceiling of grantTotalCount divided by
                                // totalItems. For example, "95" over 20 gives 4.75, so totalPages
                                // is 5.
                                totalPages = Math.ceil(pages).doubleToIntOrNull() ?: 0
                                val totalSize = dataList.size
                                val size = this@PropertyListFragment.totalItems
                                // on tablets the position is offset by one
                                val currentPage = if (isTablet) {
                                    if (totalSize > 0) {
                                        // On tablets the position minus one is capped at
                                        // grantTotalCount before dividing by totalItems. With an
                                        // empty dataList no cap applies.
                                        if (firstVisiblePosition - 1 > if (grantTotalCount != null) {
                                                    grantTotalCount!!.stringToIntOrNull() ?: 0
                                                } else 0) {
                                            (if (grantTotalCount != null) {
                                                grantTotalCount!!.stringToIntOrNull() ?: 0
                                            } else 0) / size
                                        } else {
                                            (firstVisiblePosition - 1) / size
                                        }
                                    } else {
                                        (firstVisiblePosition - 1) / size
                                    }
                                } else {
                                    if (totalSize > 0) {
                                        // The current page is the position, capped at
                                        // grantTotalCount while dataList has rows, divided by
                                        // totalItems, plus one. For example, position 45 with 20
                                        // per page gives 45/20=2, so the label shows page 3.
                                        if (firstVisiblePosition > if (grantTotalCount != null) {
                                                    grantTotalCount!!.stringToIntOrNull() ?: 0
                                                } else 0) {
                                            (if (grantTotalCount != null) {
                                                grantTotalCount!!.stringToIntOrNull() ?: 0
                                            } else 0) / size
                                        } else {
                                            firstVisiblePosition / size
                                        }
                                    } else {
                                        firstVisiblePosition / size
                                    }
                                } + 1
                                // A computed page past the total is shown as the last page.
                                if (currentPage > this@PropertyListFragment.totalPages) {
                                    getBinding().btnTop.text = resources.getString(
                                            R.string.common_page,
                                            this@PropertyListFragment.totalPages.toString() + "/" + this@PropertyListFragment.totalPages)
                                } else if (footerView3.findViewById<ProgressBar>(R.id.footerProgressBar).visibility != View.VISIBLE && (totalItemCount == 0 || ++visibleItemCount == pastVisibleItems)) {
                                    if (isAdded) {
                                        getBinding().btnTop.text = resources.getString(
                                                R.string.common_page,
                                                this@PropertyListFragment.totalPages.toString() + "/" + this@PropertyListFragment.totalPages)
                                    }
                                } else {
                                    getBinding().btnTop.text = resources.getString(
                                            R.string.common_page, "$currentPage/${this@PropertyListFragment.totalPages}")
                                }

                            } else {
                                getBinding().btnTop.text = resources.getString(
                                        R.string.common_page, "1/1")
                            }

                        } else {
                            getBinding().btnTop.text = resources.getString(
                                    R.string.common_page, "1/1")
                        }
                    }
                } catch (e: Exception) {
                    // Any failure in the computation is passed to handleException when a context
                    // is still available.
                    this@PropertyListFragment.getSafeContext()?.handleException(e)
                }

            }
        })
        // setup refresh layout
        val swipeRefreshLayout = getBinding().swipeRefreshLayout
        // setSwipeRefreshDistance is called again at the end of this method, after the refresh
        // listener is set.
        swipeRefreshLayout.setSwipeRefreshDistance()
        // set color scheme
        swipeRefreshLayout.setColorSchemeResources(R.color.color_green)
        swipeRefreshLayout.setOnRefreshListener {
            // With the host's menu on, the menu is asked again and its criteria reload the list.
            if (menuEnabled && reloadCallback != null) {
                // The spinner is stopped right away because the host's reload, not this list, now
                // does the loading.
                swipeRefreshLayout.isRefreshing = false
                reloadCallback?.invoke()
                return@setOnRefreshListener
            }
            if (swipeRefreshLayout.isRefreshing) {
                // Empties the rows and redraws at once, so the old list disappears before the new
                // request starts.
                items.clear()
                val adapter = getBinding().recyclerView.adapter
                adapter?.notifyDataSetChanged()
                val handler = Handler(Looper.getMainLooper())
                // Posting with a zero delay runs the reset and the request on a later pass of the
                // main loop, after this refresh callback returns.
                handler.postDelayed({


                    // Every paging value is reset so the response is handled as page 1: offset 0,
                    // no total, no next-page token and no stored rows. reloading=true then lets
                    // didRecieveDataUpdate and didBaseTableViewSuccess clear the rows and scroll
                    // to the top.
                    reloading = true
                    this@PropertyListFragment.totalItems = 0
                    isLoadingMore = false
                    isFirstPageLoaded = false
                    requestOffset = 0
                    grantTotalCount = null
                    nextPageToken = null
                    dataList.clear()
                    dataModel.requestData(reloading, criteria, paginated, history)
                }, 0)
            }
        }
        swipeRefreshLayout.setSwipeRefreshDistance()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {

        recyclerView = getBinding().recyclerView

        // setHasFixedSize tells the recycler that content changes won't alter its own size. The
        // direction lock is attached before the layout manager and adapter are set.
        getBinding().recyclerView.setHasFixedSize(true)
        getBinding().recyclerView.attachDirectionLock()
        getBinding().recyclerView.layoutManager = LinearLayoutManager(requireContext())
        getBinding().recyclerView.adapter = listAdapter.also {
            // The same footer view is given to the adapter here and to the base class below, so
            // both update one view.
            it.setFooterView(this@PropertyListFragment.footerView3)
        }

        // With no item animator, row changes such as a reload's clear-and-refill appear without
        // animation.
        getBinding().recyclerView.itemAnimator = null
        this@PropertyListFragment.footerView = footerView3
    }


    /** A reload's page 1 (the host loads it again once its menu is in) replaces the rows instead of following them. */
    override fun didRecieveDataUpdate(data: List<Any>?, grantTotalCount: String?, vipTotalCount: String?) {
        if (reloading) items.clear()
        super.didRecieveDataUpdate(data, grantTotalCount, vipTotalCount)
    }

    /**
     * Runs only while attached, because the footer text reads resources. With rows present, the
     * footer shows "no more data", formatted with dataName, and hides the spinner; with no rows,
     * the label is hidden. In either case the link to other listings is hidden.
     */
    override fun didBaseTableViewSuccess(done: Boolean) {
        Log.i("propertyList", "didBaseTableViewSuccess property list - done")
        if (isAdded) {
            if (items.size > 0) {
                footerView3.findViewById<TextView>(R.id.footerNoMoreData).apply {
                    text = resources.getString(
                            R.string.list_no_more_data)
                            .format(resources.getString(dataName))
                    visibility = View.VISIBLE
                }

                footerView3.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
            } else {
                footerView3.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
            }
            footerView3.findViewById<RelativeLayout>(R.id.ll_direct_to_other).visibility = View.GONE
            // After a reload the list returns to its top. Appended pages keep the current
            // position.
            if (reloading) {
                getBinding().recyclerView.scrollToPosition(0)
            }

        }
    }

    override fun didRecieveOtherPlatformDataUpdate(data: List<Any?>?, grantTotalCount: String?, vipTotalCount: String?) {

    }

    override fun didRecieveDataUpdateWithOther(data: List<Any>?, grantTotalCount: String?, otherData: Any?) {

    }

    /**
     * On failure every loading indicator is cleared and refresh is enabled again, so the user can
     * pull to retry. The error is kept in errorMessage and errorCode, and the footer ends the same
     * way as on success.
     */
    override fun didSvrReqOtherPlatformFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean,
                                                     redirectTo: AppNavigation?,
                                                     dismissVCOnCancel: Boolean?) {
        refreshLayout?.isEnabled = true
        progressBar?.visibility = View.GONE
        getBinding().flResetLoading.visibility = View.GONE
        loadingLayout?.setVisibleOrGone(false)
        this.errorMessage = errorMsg
        this.errorCode = errorCode
        if (isAdded) {
            if (items.size > 0) {
                footerView3.findViewById<TextView>(R.id.footerNoMoreData).apply {
                    text = resources.getString(
                            R.string.list_no_more_data).format(
                            resources.getString(dataName))
                    visibility = View.VISIBLE
                }

                footerView3.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
            } else {
                footerView3.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
            }
        }
    }


    /**
     * Inflates the binding first, so the base fields below can refer to this fragment's objects
     * before super.onCreateView runs. The value returned by super is ignored, and this binding's
     * root is returned instead.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LatestTransListBinding.inflate(inflater, container, false)
        val view = getBinding().root
        // check if last history tip should be shown
        showHistoryReminder = AppPreferences.getBoolean("property_last_history_reminder", true)
        isTablet = requireContext().isGooglePlayAvailable
        appending = false

        //region Properties
        buyRent = arguments?.getString("buyRent")?.findBuyRentByTag()
        mobilePageChannel = arguments?.getString("mobilePageChannel")?.findChannelByTag()
        isOwner = arguments?.getBoolean("isOwner")
        isDeepLink = arguments?.getBoolean("isDeepLink")
        isShowSubscribeBar = arguments?.getBoolean("isShowSubscribeBar")
        adapter = listAdapter
        dataModel = dataModel5
        // This cast shares listItems with the base class rather than copying it.
        items = listItems as MutableList<Any>
        // An owner list uses the owner history key. Otherwise the search history for the current
        // buy/rent is used, or an empty list if buyRent did not resolve.
        history = if (isOwner == true) DefaultsKeys().propertyOwnerHistory else getHistoryItems(PropertyViewController.HISTORY_TYPE.Search)
        dataQuantifier = R.string.property_dataQuantifier
        dataName = R.string.trans_dataName
        delegate = this
        requestCode = R.id.fl_latest_trans_container
        //endregion
        super.onCreateView(inflater, container, savedInstanceState)

        return view
    }

    override fun onDestroyView() {
        // Both references to the recycler drop the adapter, which lives as long as the fragment,
        // so it no longer holds the destroyed view.
        recyclerView?.adapter = null
        cachedDataKey = null
        pendingRequestId = null
        getBinding().recyclerView.adapter = null
        super.onDestroyView()
        // Cleared after super.onDestroyView, so any getBinding call after this point throws.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //region Properties
        refreshLayout = getBinding().swipeRefreshLayout
        emptyLabel = getBinding().tvDataNotFound
        progressBar = getBinding().progressBar
        //endregion
        progressBar?.visibility = View.VISIBLE
        setupRecyclerView()
        setupListeners()

    }


}
