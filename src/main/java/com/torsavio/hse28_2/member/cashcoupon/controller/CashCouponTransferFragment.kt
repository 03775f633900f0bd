/*
 * Shows a paged, pull-to-refresh list of cash coupon transfer log entries on top of
 * BaseTableViewController2, whose inherited fields (items, criteria, dataModel, isRefreshing,
 * hasMoreData, footerView) carry the shared state. onCreateView points those fields at this
 * fragment's data model, item list and view model. onViewCreated then sets up the toolbar, view
 * model binding, RecyclerView and listeners in that order. Every full reload clears items, sets
 * isRefreshing to true and posts dataModel.requestData to the main looper, while scrolling near
 * the end asks for the next page with isRefreshing false. Criteria survive recreation as JSON in
 * the saved-state bundle.
 */
package com.torsavio.hse28_2.member.cashcoupon.controller

import app.binding2.TransferAdapter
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
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListBindingBase
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.member.cashcoupon.adapter.CashCouponTransferListAdapterDelegate
import com.torsavio.hse28_2.member.cashcoupon.model.CashCouponTransferDataModel
import com.torsavio.hse28_2.member.cashcoupon.model.log.LogItemsItem
import hk.com.squarefoot.app.R
import app.listing2.BaseTableViewController2
import prefs.AppPreferences
import app.recyclerview.attachDirectionLock

class CashCouponTransferFragment : BaseTableViewController2(),
    Base_TableViewControllerDelegate, Base_DataModelDelegate,
    CashCouponTransferListAdapterDelegate {

    private var firstArg: String? = null
    private var secondArg: String? = null
    private var binding: ListBindingBase? = null
    val getBinding: ListBindingBase get()= binding!!  //not null监测, 有可能是空指涨报错, 因为若没有绑定View导致它在onDestroyView()中被赋值null时调用它, 就会报错

    private val screenName = "CashCouponTransferVC"

    /**
     * Declared as List but created as an ArrayList, so the cast in onCreateView yields a list that
     * the base class and the clear() calls below can really change.
     */
    var logItems: List<LogItemsItem> = ArrayList<LogItemsItem>()
    var criteriaPairs: List<Pair<String, String>> = ArrayList<Pair<String, String>> ()
    private val gson by lazy { Gson() }
    private val basicViewModel: BasicViewModel by viewModels()

    /**
     * Inflated on first use, in setupRecyclerView; the recyclerView is passed only for layout
     * params, and this one view is then shared by the adapter, the inherited footerView, the
     * scroll listener and didBaseTableViewSuccess.
     */
    private val transferFooterView by lazy {
        LayoutInflater.from(context).inflate(R.layout.furniture_footer, getBinding.recyclerView, false)
    }
    val cashCouponDataModel: CashCouponTransferDataModel by lazy {
        CashCouponTransferDataModel(requireContext())
    }
    val adapter: TransferAdapter by lazy { TransferAdapter(this) }

    /**
     * Returns a fresh lambda used by both the toolbar back button and the system back callback;
     * the isAdded check keeps parentFragmentManager from being touched once the fragment is
     * detached, and the two entry preferences are blanked before the pop.
     */
    private fun createPopAction(): () -> Unit =
        {
            if (isAdded){
                AppPreferences.setString("appEntry", "" )
                AppPreferences.setString("appSubEntry", "" )
                parentFragmentManager.popBackStack()
            }
        }

    private fun setupListeners() {
        //滚动至顶按钮
        getBinding.actionButton.setOnClickListener {
            getBinding.actionButton.visibility = View.GONE
            getBinding.recyclerView.scrollToPosition(0)
        }
        // Captured by the scroll listener below and overwritten on each downward scroll; despite
        // its name, firstVisible receives the last visible position.
        var firstVisible = 0
        var itemCount = 0
        var childCount = 0
        var firstCompletelyVisible = 0

        getBinding.recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.i("onScrolled" ,"newState:" + newState + " ")
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager as LinearLayoutManager
                // canScrollVertically(-1) is false only when the list cannot move further up, so
                // the arrow is hidden only at the very top.
                if (!recyclerView.canScrollVertically(-1)) {
                    // 已滚动至顶部，隐藏上箭头
                    if (lm.findFirstVisibleItemPosition() == 0) {
                        getBinding.actionButton.visibility = View.GONE
                    }
                } else if (dy > 0) {
                    // 向下滚动
                    firstVisible = lm.findLastVisibleItemPosition()
                    itemCount = lm.itemCount
                    childCount = lm.childCount
                    firstCompletelyVisible = lm.findFirstVisibleItemPosition()

                    // 加载更多
                    if (hasMoreData && getBinding.swipeRefreshLayout.isRefreshing.not()
                        && dataModel.nextPage != "" && dataModel.nextPage != "null") {
                        // Fires when the last visible position plus the visible child count
                        // reaches the last eighth of the list; with 40 items the limit is 40 -
                        // 40/8 = 35, so last visible 28 with 7 children (28 + 7 = 35) triggers a
                        // load.
                        if (firstVisible + childCount >= itemCount - itemCount / 8) {
                            transferFooterView.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                            transferFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.VISIBLE
                            // Clearing hasMoreData stops this listener from sending more page
                            // requests while it stays false, and isRefreshing false marks the
                            // result as an append, so didBaseTableViewSuccess will not jump back
                            // to the top.
                            hasMoreData = false
                            isRefreshing = false
                            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
                        }
                    }
                    // 显示上箭头逻辑
                    if (firstCompletelyVisible > 0) {
                        getBinding.actionButton.visibility = View.VISIBLE
                    }
                }
            }
        })

        //此为下拉刷新设置
        val refreshLayout = getBinding.swipeRefreshLayout
        setSwipeRefreshDistance(refreshLayout)
        refreshLayout.setColorSchemeResources(R.color.color_green)//刷新颜色设置
        //下拉刷新设置了它就会触发,不需要其它手动调用这的下列函数
        refreshLayout.setOnRefreshListener {
            // The list is emptied and the adapter told before the request, so stale rows are not
            // shown while the first page reloads.
            if (refreshLayout.isRefreshing) {
                items.clear()
                getBinding.recyclerView.adapter?.notifyDataSetChanged()
                // A zero delay still queues the request behind the current main-thread message,
                // after the notifyDataSetChanged above has been handled.
                Handler(Looper.getMainLooper()).postDelayed({
                    isRefreshing = true
                    dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
                }, 0L)
            }
        }
    }

    private fun bindViewModel() {
        getBinding.setViewModel(basicViewModel) // Bind ViewModel instance // 這行代碼是在使用 Data Binding 庫時用於將 ViewModel 與 layout 綁定的。
        getBinding.setLifecycleOwner(viewLifecycleOwner)  // Set Lifecycle Owner always when using data binding
    }

    private fun setupRecyclerView() {
        getBinding.recyclerView.setHasFixedSize(true)
        getBinding.recyclerView.attachDirectionLock()

        getBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        getBinding.recyclerView.apply {
            //Footer
            adapter = this@CashCouponTransferFragment.adapter.apply {
                delegate = this@CashCouponTransferFragment
                setFooterView(transferFooterView)
                // Criteria are handed to the adapter only when they are non-null, for example
                // after a restore from saved state.
                this@CashCouponTransferFragment.criteria?.let { setSearchCriteria(it) }
            }
            itemAnimator = null // 禁用 RecyclerView 的项动画
        }
        // Gives the base class the same footer view the adapter shows.
        footerView = transferFooterView
    }

    private fun setupToolbar() {
        // These inherited views must be assigned before anything in the base class uses them,
        // which is why onViewCreated calls this first.
        swipeRefreshLayout =  getBinding.swipeRefreshLayout
        emptyMessageView = getBinding.emptyText
        progressBar = getBinding.progressBar

        progressBar?.visibility = View.VISIBLE

        // Toolbar UI Setup
        getBinding.headerBinding.tvToolBarTitle.text = resources.getString(R.string.member_cash_coupon_transfer)
        getBinding.headerBinding.rlToolBarBack.setOnClickListener ( object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createPopAction().invoke()
            }
        })
        getBinding.headerBinding.ivToolBarRightIcon.visibility = View.VISIBLE
        getBinding.headerBinding.ivToolBarRightIcon.setImageResource(R.drawable.refresh)
        getBinding.headerBinding.ivToolBarRightIcon.setOnClickListener( object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                reset()
            }
        })
    }

    private fun reset() {
        (criteria as? MutableList<Pair<String, String>>)?.clear()
        (getBinding.recyclerView.adapter as TransferAdapter).replaceSearchCriteria(criteria)
        items.clear()

        // Unlike didRefresh, this does not touch emptyFrame, and it does not notify the adapter
        // after clearing items.
        Handler(Looper.getMainLooper()).postDelayed({
            isRefreshing = true
            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
        }, 0)
    }

    //=================Interface===========
    override fun didBaseTableViewSuccess(done:Boolean){
        hideKeyboardForFragment(this)

        Log.i("propertyList", "didBaseTableViewSuccess property list - done")

        if (isAdded) {
            var view = transferFooterView
            // With rows present, the footer shows the no-more-data text filled with the
            // dataNameRes string and hides the spinner; with no rows, the footer text is hidden.
            if (items.size > 0)
            {
                val NoMoreData = view.findViewById<TextView>(R.id.footerNoMoreData)
                NoMoreData.visibility = View.VISIBLE
                val NoMoreDataStr = NoMoreData.resources.getString(R.string.list_no_more_data)
                val fullStr =
                    String.format(NoMoreDataStr, NoMoreData.resources.getString(dataNameRes))
                NoMoreData.text = fullStr
                view.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
            }
            else {
                view.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
            }

            // Only a full reload passes otherData to the adapter and scrolls to position 0; an
            // appended page keeps the current scroll position.
            if (isRefreshing){
                otherData?.let { (getBinding.recyclerView.adapter as TransferAdapter).setOtherData(it) }
                //当加载新无限滚动列表时, 返回顶部
                getBinding.recyclerView.scrollToPosition(0)
            }
            setVisibleOrGone(getBinding.emptyFrame, false)
        }
    }

    override fun didDownloadExcel() {
    }

    override fun didUpdateCritera(critera: List<Pair<String, String>>?) {
        if (isAdded) {
            hideKeyboardForFragment(this)
        }
        // Stored as a mutable copy so reset can clear it, while the request below uses the
        // incoming list as passed.
        this.criteria = critera?.toMutableList()
        setVisibleOrGone(getBinding.emptyFrame, true)
        items.clear()
        getBinding.recyclerView.adapter?.notifyDataSetChanged()
        // Posted with zero delay for the same reason as the pull-to-refresh path: the request runs
        // after the current message.
        Handler(Looper.getMainLooper()).postDelayed({
            isRefreshing = true
            dataModel.requestData(isRefreshing, critera, isStoreHistory, historyDefaults)
        }, 0)
    }

    override fun didRefresh() {
        items.clear()
        setVisibleOrGone(getBinding.emptyFrame, true)
        Handler(Looper.getMainLooper()).postDelayed({
            isRefreshing = true
            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
        }, 0)
    }

    // 当 Fragment 被第一次创建时，这个生命周期方法会被调用。
    //savedInstanceState: Bundle?：如果这个 Fragment 从一个保存的状态恢复，那么 savedInstanceState 就会有值。
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Unpacking saved Instance State
        if (savedInstanceState != null) {
            // If the key is absent, the string is null and Gson returns null, so criteria ends up
            // null.
            val savedCriteraJson = savedInstanceState.getString("criteraJson")
            val type = object : TypeToken<MutableList<Pair<String, String>>>() {}.type
            val criteria = gson.fromJson<MutableList<Pair<String, String>>>(savedCriteraJson, type)
            this.criteria = criteria
        } else {
            // Unpacking arguments on the first creation
            arguments?.let {
                // Arguments are read only on first creation; on recreation this branch is skipped.
                firstArg = it.getString("param1")
                secondArg = it.getString("param2")
            }
        }

        //Activity的事件响应方式(回退事件)
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button event
                createPopAction().invoke()
            }
        })

        //隐藏底部一行
        activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    // 当 Fragment 需要创建它的视图时，这个方法会被调用。
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // These inherited fields are assigned before the binding is inflated; dataNameRes is later
        // formatted into the footer text.
        dataQuantifierRes =  R.string.property_dataQuantifier
        dataNameRes =  R.string.list_dataName 
        tableDelegate = this
        dataModel = cashCouponDataModel
        // items and logItems now refer to the same list, so clearing items also empties logItems.
        items = logItems as MutableList<Any>
        viewModel = basicViewModel

        binding = ListBindingBase.inflate(inflater, container, false)
        val view = getBinding.root //getBinding.root 是 binding 物件的根視圖。在使用Data Binding時，這通常指的是由 data binding 類別成員變量定義的根 ViewGroup。

        return view
    }

    //当 Fragment 的视图被销毁，这个方法就会被调用。特别注意 binding = null。在使用 ViewBinding 时这是一个重要的清理步骤，以避免内存泄漏。
    override fun onDestroyView() {
        super.onDestroyView()

        binding = null

        removeFragmentById(this, id)
    }

    override fun onPause() {
        super.onPause()

        //百度统计:
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false))
            StatService.onPageEnd(requireContext(), screenName)
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, screenName+"_onResume")

        //百度统计:
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false))
            StatService.onPageStart(requireContext(), screenName)
    }

    // 此函数在 Fragment 的状态即将被保存的時間調用, 它允许我们将额外的数据保存到一个 Bundle 物件中，这在 Fragment 重新启动或重新创建时非常有用。
    // Save all instance state
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState) //不要忘记这一行
        // Nothing is written when criteria is null, which matches the null result onCreate gets
        // for a missing key.
        criteria?.let {
            val criteraJson = gson.toJson(it)
            outState.putString("criteraJson", criteraJson)
        }
    }
    
    // Fragment 的 onViewCreated 回呼中初始化 SwipeRefreshLayout
    // 此函数是在 onCreateView 函数之後呼叫的。 如果返回的视图不为空，则该函数用于进行进一步的初始化。
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, screenName)

        setupToolbar()
        bindViewModel()
        setupRecyclerView()
        setupListeners()
        
        // 从保存的状态重建时重新请求数据
        if (savedInstanceState != null)
            // Only on recreation is a request sent here, using the restored criteria and whatever
            // isRefreshing the base class holds.
            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
    }

    companion object
}
