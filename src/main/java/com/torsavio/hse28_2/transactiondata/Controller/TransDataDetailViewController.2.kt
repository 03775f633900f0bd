package com.torsavio.hse28_2.transactiondata.Controller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderViewController
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModel.CHART_YEAR
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModel.DETAIL_CHART_TYPE
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import ad.AdBanner
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import hk.com.squarefoot.app.R
import ph.ChartDataModel
import qd.TransDataDetailBinding

class TransDataDetailViewController :
        BaseFragment(),
        Base_DataModelDelegate,
        Base_TableViewControllerDelegate,
        TransDataActionDataModelDelegate,
        TransDataDetailActionDataModelDelegate,
        TransDataDetailDataModelDelegate,
        AppNavigationDataModelDelegate,
        ImageListAdapterDelegate,
        OnChartValueSelectedListener,
        VideoViewControllerDelegate,
        ImgeSliderViewControllerDelegate {

    internal val logTag = "TransDataDetailVC"
    internal lateinit var binding: TransDataDetailBinding
    internal var categoryId: String? = null
    var categoryName: String? = null
    internal var agentAd: AdBanner? = null
    internal var agentAdView: LinearLayout? = null
    internal var webViewContainer: LinearLayout? = null
    internal var webView: WebView? = null
    internal var imagePager: ViewPager2? = null
    internal var recyclerView: RecyclerView? = null
    internal var currentWindow: Int? = null
    internal var dataId: String? = null

    internal var lastItemId: Long? = null

    internal var areaId: String? = null
    internal val areaNames: MutableMap<String, Pair<String, String>> = mutableMapOf()
    var categoryName2: String? = null
    internal var chartDataModel: ChartDataModel? = null
    var primaryValues: Array<Int>? = null
    var secondaryValues: Array<Int>? = null
    private var chart: CombinedChart? = null
    private var chartContainer: RelativeLayout? = null
    private var chartTitle: TextView? = null
    private var chartTypeGroup: RadioGroup? = null
    private var chartSpinner: Spinner? = null
    var spinnerItems: List<SpinnerItem> = mutableListOf()
    var listItems: List<SpinnerItem> = mutableListOf()
    internal var isLoading = false
    val historyItems: MutableList<Any> = mutableListOf()
    var buyRentType: Property_Key.BuyRent? = null

    /**
     * Any URL the page tries to load opens in an image slider over this screen instead of
     * navigating the WebView.
     */
    val webViewClient: WebViewClient = object : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String?,
        ): Boolean {
            if (url != null) {
                val vc = this@TransDataDetailViewController
                val vc1 = ImageSliderViewController()
                // The cast relies on listOf giving a list that is also a MutableList on the JVM;
                // adding to or removing from it afterwards would throw.
                vc1.setImageUrls(listOf(url) as MutableList<String>)
                AppUtils.addFragment(
                        hk.com.squarefoot.app.R.id.trans_data_detail_fragment_container,
                        vc1,
                        vc.childFragmentManager
                )
            }
            // Returning true always cancels the WebView's own navigation, including when url is
            // null.
            return true
        }
    }

    companion object Factory {
        /**
         * Arguments are stored in the Bundle under "url", "catID" and "catname", so they survive
         * the fragment being recreated; readers must use the same keys.
         */
        fun newInstance(url: String?, catID: String?, catname: String?): TransDataDetailViewController {
            val dataDetailViewController = TransDataDetailViewController()
            val args = Bundle()
            args.putString("url", url)
            args.putString("catID", catID)
            args.putString("catname", catname)
            dataDetailViewController.arguments = args
            return dataDetailViewController
        }
    }

    var sectionViews: MutableList<View> = ArrayList()

    /**
     * Every section view is inflated lazily on first access, and the inflate calls need
     * requireContext(), so none of them may be touched before the fragment is attached.
     */
    val headerPlaceholderView: View by lazy { createHeaderPlaceholderView() }
    val headerView: View by lazy { createHeaderView() }
    val chartsView: View by lazy { createChartsView() }
    val chartSectionView: View by lazy { createChartSectionView() }
    val titleIconView: View by lazy { createTitleIconView() }
    val floorPlanContainerView: View by lazy { createFloorPlanContainerView() }
    val historyTitleView: View by lazy { createHistoryTitleView() }
    val sectionView: View by lazy { createSectionView() }
    val emptyView: View by lazy { createEmptyView() }
    val contentView: View by lazy { createContentView() }
    val filterView: View by lazy { createFilterContainerView() }
    val dealListView: View by lazy { createDealListView() }
    val summaryView: View by lazy { createSummaryView() }
    val summaryPlaceholderView: View by lazy { createSummaryPlaceholderView() }
    val sectionPlaceholderView: View by lazy { createSectionPlaceholderView() }
    private val footerView: View by lazy { createFooterView() }
    val loadingView: View by lazy { createLoadingView() }
    val floorPlanView: View by lazy { createFloorPlanView() }
    val emptyHeaderView: View by lazy { createEmptyHeaderContainer() }

    val basicViewModel: BasicViewModel by viewModels()
    val listDataModel by lazy { createListDataModel() }
    private val actionDataModel by lazy { createActionDataModel() }
    val mapModel by lazy { createMapModel() }
    val detailActionDataModel by lazy { createDetailActionDataModel() }
    val adapter by lazy { createAdapter() }
    val navigationDataModel by lazy { createNavigationDataModel() }

    var autoRefresh = true
    var refreshIntervalMs: Long = 5000L
    /**
     * Bound to the main looper so posted tasks can touch views.
     */
    val uiHandler = Handler(Looper.getMainLooper())
    val refreshTask: Runnable = Runnable {
    }

    fun createSectionView(): View {
        // Passing recyclerView as the parent with attach false applies its layout params without
        // adding the view; if recyclerView is still null the root layout params are dropped.
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_section, recyclerView, false)
    }

    fun createSectionPlaceholderView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_section, recyclerView, false)
    }

    fun createFloorPlanView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_floor_plan, recyclerView, false)
    }

    fun createHeaderView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_header, recyclerView, false)
    }

    fun createHistoryTitleView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_history_title, recyclerView, false)
    }

    fun createTitleIconView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.detail_title_icon, recyclerView, false)
    }

    private fun createRefreshAction(): () -> Unit {
        // Unlike paging, this request goes through setRefreshState(true), so the data model treats
        // the result as a fresh load.
        return {
            setRefreshState(true)
            getBaseDataModel().requestData(
                    getRequestUrl(),
                    getRequestParams(),
                    getRequestPage(),
                    getRequestOptions()
            )
        }
    }

    internal var chartType: DETAIL_CHART_TYPE = DETAIL_CHART_TYPE.GFA
    internal var chartYear: CHART_YEAR = CHART_YEAR.ONE
    /**
     * Years offered in the chart picker, longest span first; the selected chartYear begins at ONE.
     */
    internal var chartYears: MutableList<CHART_YEAR> = mutableListOf(
            CHART_YEAR.ALL,
            CHART_YEAR.TEN,
            CHART_YEAR.FIVE,
            CHART_YEAR.ONE
    )

    private fun setupListeners() {
        // Single-element arrays let the scroll listener keep and overwrite these counters across
        // callbacks.
        val totalItemCount = IntArray(1)
        val visibleItemCount = IntArray(1)
        val lastVisibleItem = IntArray(1)
        val firstVisibleItem = IntArray(1)
        binding.scrollToTopButton.setOnClickListener { view -> scrollToTop(view) }
        binding.scrollToBottomButton?.setOnClickListener { view -> scrollToBottom(view) }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // When the list cannot scroll up any further and the first item is showing, the
                // list is at its top and the button is hidden.
                if (!recyclerView.canScrollVertically(-1)) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // Top of list
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        binding.scrollToTopButton.visibility = View.INVISIBLE
                        return
                    }
                } else if (dy < 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    firstVisibleItem[0] = layoutManager.findFirstVisibleItemPosition()
                    if (firstVisibleItem[0] < 2) {
                        binding.scrollToTopButton.visibility = View.INVISIBLE
                        return
                    }
                    // Exactly position 2 falls in neither branch, so the button keeps whatever
                    // visibility it had; this gives a small band against flicker while scrolling
                    // up.
                    if (firstVisibleItem[0] > 2) {
                        binding.scrollToTopButton.visibility = View.VISIBLE
                        return
                    }
                } else if (dy > 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    visibleItemCount[0] = recyclerView.layoutManager!!.childCount
                    totalItemCount[0] = recyclerView.layoutManager!!.itemCount
                    lastVisibleItem[0] = layoutManager.findLastVisibleItemPosition()
                    firstVisibleItem[0] = layoutManager.findFirstVisibleItemPosition()
                    // A next page of "" or the text "null" both mean there is nothing more to
                    // fetch; canLoadMore guards against firing a second request while one is
                    // already in flight.
                    if (canLoadMore() && (getBaseDataModel().getNextPage() != "" && getBaseDataModel().getNextPage() != "null")) {
                        // Load the next page when close to the end of the list
                        if (visibleItemCount[0] + lastVisibleItem[0] >= totalItemCount[0] - totalItemCount[0] / 8) {
                            footerView.findViewById<TextView>(hk.com.squarefoot.app.R.id.footerNoMoreData).visibility = View.GONE
                            footerView.findViewById<ProgressBar>(hk.com.squarefoot.app.R.id.footerProgressBar).visibility = View.VISIBLE
                            // Loading is switched off before the request so further scroll events
                            // in the same gesture cannot queue duplicate page requests.
                            setCanLoadMore(false)
                            // False marks this as a paging load rather than a full refresh, so the
                            // request continues the list instead of replacing it.
                            setRefreshState(false)
                            getBaseDataModel().requestData(
                                    getRequestUrl(),
                                    getRequestParams(),
                                    getRequestPage(),
                                    getRequestOptions()
                            )
                        }
                    }
                    // While scrolling down the button appears past position 1, a lower threshold
                    // than the one used when scrolling up.
                    if (firstVisibleItem[0] > 1) {
                        binding.scrollToTopButton.visibility = View.VISIBLE
                    }
                }
            }
        })
        val refreshLayout = getSwipeRefreshLayout()
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(hk.com.squarefoot.app.R.color.color_green)
            refreshLayout.setOnRefreshListener {
                if (refreshLayout.isRefreshing()) {
                    // Clearing the data and notifying the adapter before the request makes the
                    // list show empty under the loading overlay instead of stale rows.
                    getDataList().clear()
                    val loadingOverlay = getLoadingLayout()
                    if (loadingOverlay != null) {
                        AppUtils.setLoadingVisible(loadingOverlay, true)
                    }
                    val adapter = recyclerView?.adapter
                    adapter?.notifyDataSetChanged()
                    val h = Handler(Looper.getMainLooper())
                    // The detail for dataId is fetched again alongside the list, so the header and
                    // the list refresh together.
                    mapModel.requestDetail(dataId)

                    // Posting with zero delay runs the list request on a later main-loop pass,
                    // after the current refresh callback and the adapter update have finished.
                    h.postDelayed({
                        // True marks a full refresh, unlike the paging request in the scroll
                        // listener.
                        setRefreshState(true)
                        getBaseDataModel().requestData(

                                getRequestUrl(),
                                getRequestParams(),
                                getRequestPage(),
                                getRequestOptions()
                        )
                    }, 0)
                }
            }
        }
    }

    fun scrollToTop(view: View) {
        recyclerView?.smoothScrollToPosition(0)
    }

    fun scrollToBottom(view: View) {
        recyclerView?.stopScroll()
        // Jumping to the bottom leaves the list away from the top, so the button is shown at once
        // rather than waiting for a scroll event.
        binding.scrollToTopButton.visibility = View.VISIBLE
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        // The target is the last section index; with an empty section list this is -1.
        layoutManager?.scrollToPositionWithOffset(getSectionList().size - 1, 0)
    }


}
