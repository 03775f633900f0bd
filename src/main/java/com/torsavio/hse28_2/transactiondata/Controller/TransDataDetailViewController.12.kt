package com.torsavio.hse28_2.transactiondata.Controller

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.torsavio.hse28_2.basic.model.WebViewManager
import com.torsavio.hse28_2.basic.model.navigateTo
import com.torsavio.hse28_2.basic.model.registerController
import com.torsavio.hse28_2.basic.model.setVisible
import com.torsavio.hse28_2.basic.model.unregisterController
import com.torsavio.hse28_2.basic.controller.Filter.SingleClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import hk.com.squarefoot.app.R
import ld.RetryBinder
import qd.TransDataDetailBinding
import rh.ChartWordTitle
import rh.Districts
import rh.PopularEstates
import rh.StatTrend
import rh.StatTrendStartup
import sc.AppNavigation
import sh.ChartLabelSource
import ad.ChartDataModel
import ph.AgentAd

class TransDataDetailViewController : BaseFragment(), Base_DataModelDelegate, Base_TableViewControllerDelegate,
    TransDataActionDataModelDelegate,
    TransDataDetailActionDataModelDelegate,
    TransDataDetailDataModelDelegate,
    AppNavigationDataModelDelegate,
    OnChartValueSelectedListener,
    ImageListAdapterDelegate,
    VideoViewControllerDelegate,
    ImgeSliderViewControllerDelegate {

    lateinit var spinnerItems: MutableList<SpinnerItem>

    enum class SPINNER_TAG(val value: String) {
        Apartment("0"), Preliminary("2"), CarPark("3"), Shop("4"), Office("5"), BuyRent(""), Buy("buy"), Rent("rent")
    }

    lateinit var uiHandler: Handler
    var webViewContainer: LinearLayout? = null
    var webView: WebView? = null
    var viewPager: ViewPager2? = null
    var chartContainer: RelativeLayout? = null
    var chartTitle: TextView? = null
    var agentAdView: LinearLayout? = null
    var chartTypeGroup: RadioGroup? = null
    var agentAd: AgentAd? = null
    var categoryName: String? = null
    var categoryName2: String? = null
    lateinit var chartType: TransDataActionDataModel.DETAIL_CHART_TYPE
    val logTag = "AreaDataTransDetailVC"
    var areaId: String? = null
    var dataId: String? = null

    var buyRentType: Property_Key.BuyRent? = null
    var axisColors: Array<Int>? = null
    lateinit var areaNames: Map<String, Pair<String, String>>
    var refreshIntervalMs: Long = 0L
    var chartDataModel: ChartDataModel? = null
    lateinit var listItems: List<Any>

    /**
     * areaId, spinnerItems and listItems must be set before this runs: lateinit spinnerItems or
     * listItems throw when read unassigned, and a null areaId skips the area request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setToolbarEnabled(true)
        setSwipeEnabled(true)
        setHeaderVisible(false)
        areaId?.let {
            requestData(mapOf("action" to "get_transaction_data_area", "area_id" to it))
        }

        // These three entries are appended on every call, after whatever spinnerItems already
        // holds.
        spinnerItems.add(SpinnerItem(SPINNER_TAG.BuyRent.value, getString(R.string.property_subscription_buyRent)))
        spinnerItems.add(SpinnerItem(SPINNER_TAG.Buy.value, getString(R.string.property_subscription_buy)))
        spinnerItems.add(SpinnerItem(SPINNER_TAG.Rent.value, getString(R.string.property_subscription_rent)))

        bindListModel(getListDataModel())
        getTableViewController().setDelegate(this)
        setDataModelDelegate(this)
        buildActionModel().setDelegate(this)
        buildDetailActionModel().setDelegate(this)

        // listItems must be a MutableList at runtime; otherwise this cast throws
        // ClassCastException.
        setItems(listItems as MutableList<Any>)
        setTitle(R.string.news_dataQuantifier)
        setSubtitle(R.string.trans_dataName)
        setViewModel(viewModel)
        // The binding is inflated before super.onCreateView, and its root, not the super result,
        // becomes the fragment's view.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_trans_data_detail_view_controller, container, false)

        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    /**
     * WebView detach is wrapped so a failure there is only printed, and unregistering plus
     * super.onDestroy still run.
     */
    override fun onDestroy() {
        // Hand the WebView back to the shared manager, detached from its container
        try {
            val webView = webView
            val container = webViewContainer

            if (webView != null && container != null) {
                // The WebView is detached only when both it and its container were set; otherwise
                // nothing is handed back.
                WebViewManager.instance()?.detachWebView(container, webView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Unregistered here, before super.onDestroy, so it pairs with the registerController call
        // made in onViewCreated.
        unregisterController(this, id);
        super.onDestroy()
    }

    override fun onNothingSelected() {

    }

    override fun onValueSelected(e: h8.m_2?, h: j8.d_2?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerController(this, logTag)
        RetryBinder().bind(retryAction())
        parentFragmentManager.n { handleBackStackChanged() }
        updateBackStackState(parentFragmentManager.u0())
        // With no dataId the detail model gets no delegate and loads nothing; the screen then
        // relies on the area request alone.
        if (dataId == null) {
            Log.i(logTag, "transaction data detail is null")
        } else {
            getDetailDataModel().setDelegate(this)
            getDetailDataModel().loadData(dataId)
        }
        // requireContext throws when the fragment is not attached, so the colour arrays are built
        // only while it is added and stay null otherwise.
        if (isAdded) {
            setRefreshAction(refreshAction())
            chartColors = arrayOf(
                requireContext().getColor(R.color.color_ChartBlue),
                requireContext().getColor(R.color.color_ChartRed)
            )
            // Alternating label colours, two black then two dark gray
            axisColors = arrayOf(
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_DarkGray),
                requireContext().getColor(R.color.color_DarkGray),
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_DarkGray),
                requireContext().getColor(R.color.color_DarkGray),
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_DarkGray),
                requireContext().getColor(R.color.color_DarkGray)
            )
        }
        getAppNavigationDataModel().setDelegate(this)
        setSwipeRefreshLayout(view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
        setNotFoundView(view.findViewById<TextView>(R.id.tv_data_not_found))
        agentAdView = view.findViewById<LinearLayout>(R.id.ll_detail_contact)
        setLoadingLayout(view.findViewById<FrameLayout>(R.id.fl_loading))
        getLoadingLayout()?.let { setVisible(it, true) }
        chartContainer = view.findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        val titleView = view.findViewById<TextView>(R.id.tv_tool_bar_title)
        chartTitle = titleView
        titleView?.text = categoryName
        // SingleClickListener wraps the back action; if backAction is null the tap does nothing.
        chartContainer?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                backAction?.invoke()
            }
        })
        setupListHeader()
        setupSpinners()
        setupChartTypeGroup()
        configureChart()
        // Observed with viewLifecycleOwner so updates stop when the view is destroyed, even though
        // the fragment itself may live on.
        viewModel.itemsLive.observe(viewLifecycleOwner) { list -> onItemsChanged(list) }
    }

    private lateinit var chartDataModel2: Lazy<Any>
    private lateinit var navigationDataModel: Lazy<Any>
    /**
     * Each view getter below reads the Lazy's value, so it throws if the matching lateinit Lazy
     * was never assigned and builds the view on first access.
     */
    private lateinit var summaryViewLazy: Lazy<View>
    private lateinit var tradeHeaderViewLazy: Lazy<View>
    private lateinit var priceHeaderViewLazy: Lazy<View>
    private lateinit var listHeaderViewLazy: Lazy<View>
    private lateinit var tabBarViewLazy: Lazy<View>
    private lateinit var volumeViewLazy: Lazy<View>
    private lateinit var loadingViewLazy: Lazy<View>
    private lateinit var emptyStateViewLazy: Lazy<View>
    private lateinit var chartFooterViewLazy: Lazy<View>
    private lateinit var filterViewLazy: Lazy<View>
    private lateinit var binding: TransDataDetailBinding

    val priceHeaderView: View get() = priceHeaderViewLazy.value
    val tradeHeaderView: View get() = tradeHeaderViewLazy.value
    val emptyStateView: View get() = emptyStateViewLazy.value
    val loadingView: View get() = loadingViewLazy.value
    val chartFooterView: View get() = chartFooterViewLazy.value
    val volumeView: View get() = volumeViewLazy.value
    val tabBarView: View get() = tabBarViewLazy.value
    val listHeaderView: View get() = listHeaderViewLazy.value
    val filterView: View get() = filterViewLazy.value
    val summaryView: View get() = summaryViewLazy.value

    private var chart: CombinedChart? = null
    var chartColors: Array<Int>? = null

    /**
     * The chart is cleared first so configureChart and showTrendData start from an empty chart
     * instead of layering new data on the old.
     */
    override fun didRecieveState(statTrendStartup: ChartLabelSource?) {
        chart?.c()

        configureChart()
        showTrendData(statTrendStartup)
    }

    override fun didRecieveDataUpdate(
        statTrend: StatTrend?,
        statTrendStartup: StatTrendStartup?,
        dataChartIndex: String?,
        chartWordTitle: ChartWordTitle?,
        popularEstates: PopularEstates?,
        districts: Districts?
    ) {
        // Not used by the detail view
    }

    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        // childFragmentManager throws when the fragment is not attached, and a null navigation has
        // nowhere to go, so both cases are ignored.
        if (isAdded && appNavigation != null) {
            appNavigation.navigateTo(
                fragmentContainerId = R.id.trans_data_detail_fragment_container,
                fragmentManager = this.childFragmentManager,
                buyRent = buyRentType
            )
        }
    }


    companion object Factory {
        /**
         * All three arguments may be null; they are stored under the keys "url", "catID" and
         * "catname" in the fragment's arguments bundle.
         */
        fun newInstance(
            url: String?,
            catID: String?,
            catname: String?
        ): TransDataDetailViewController {
            val fragment = TransDataDetailViewController()
            val args = Bundle()
            args.putString("url", url)
            args.putString("catID", catID)
            args.putString("catname", catname)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The resource id 0 is never used for inflation because both getView and getDropDownView
     * supply their own layouts.
     */
    inner class ChartYearAdapter(context: Context, yearList: List<TransDataActionDataModel.CHART_YEAR>) :
        ArrayAdapter<TransDataActionDataModel.CHART_YEAR>(context, 0, yearList) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val chartYear = getItem(position)
            // A recycled convertView is reused as is; only its text is rewritten.
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
            view.findViewById<TextView>(R.id.tv_phone_code).text = formatYearLabel(chartYear)

            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val chartYear = getItem(position)
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.simple_spinner_2, parent, false)
            view.findViewById<TextView>(R.id.tv_spinner_main).text = formatYearLabel(chartYear)
            return view
        }

        /**
         * ONE, FIVE and TEN put the year's tag into the shared format string, ALL has its own
         * string, and a null item yields an empty label.
         */
        fun formatYearLabel(year: TransDataActionDataModel.CHART_YEAR?): String {
            return when (year) {
                TransDataActionDataModel.CHART_YEAR.ONE, TransDataActionDataModel.CHART_YEAR.FIVE, TransDataActionDataModel.CHART_YEAR.TEN -> {
                    getString(R.string.deal_data_chart_year, year.tag)
                }
                TransDataActionDataModel.CHART_YEAR.ALL -> {
                    getString(R.string.deal_data_chart_year_all)
                }
                else -> ""
            }
        }
    }

    /**
     * Shows each SpinnerItem's title; a null item leaves the row's text null, and resource id 0 is
     * never inflated since both views are built here.
     */
    inner class ItemSpinnerAdapter(context: Context, contactList: List<SpinnerItem>) : ArrayAdapter<SpinnerItem>(context, 0, contactList) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            var view: View? = convertView
            // Inflated only when there is no view to recycle; the non-null assertion below holds
            // because of this branch.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
            }
            view!!.findViewById<TextView>(R.id.tv_phone_code).text = item?.title

            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            var view: View? = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.simple_spinner_main, parent, false)
            }
            view!!.findViewById<TextView>(R.id.tv_spinner_main).text = item?.title

            return view
        }
    }


}
