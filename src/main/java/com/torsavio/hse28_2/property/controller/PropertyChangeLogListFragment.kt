/*
 * Shows a member's change log as a paged list in a RecyclerView, but only when the member status
 * parsed from AppConfig has loginStatus 1; otherwise it shows a login alert whose confirm button
 * pops this fragment. onCreateView hands the model, delegates, item list and view model to the
 * inherited controller fields before the base runs. onViewCreated parses the status on an IO
 * coroutine, then on the main thread binds the view model, builds the list with its footer and
 * installs the scroll and pull-to-refresh listeners. Scrolling near the end asks the data model
 * for the next page, pulling to refresh clears the list and reloads, and didBaseTableViewSuccess
 * updates the footer and may request one extra page.
 */
package com.torsavio.hse28_2.property.controller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import changelog.ChangeLogItem
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.property.model.PropertyChangeLogModel
import app.binding.BasicViewModelBinding
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.property.listing.ChangeLogAdapter
import app.listing2.BaseTableViewController2
import api.model.MemberStatus

class PropertyChangeLogListFragment : BaseTableViewController2(),
    Base_DataModelDelegate,
    Base_TableViewControllerDelegate {

    private var param1: String? = null
    private var param2: String? = null

    private lateinit var binding: BasicViewModelBinding
    var recyclerView: RecyclerView? = null

    /**
     * Lets didBaseTableViewSuccess request an extra page only once; a pull refresh resets it so
     * the refreshed list can do so again.
     */
    var dataLoaded: Boolean = false

    /**
     * Filled from AppConfig.config on a background thread; a null result or any loginStatus other
     * than 1 leads to the login alert.
     */
    private var changeLogData: MemberStatus? = null

    private val tag = "PropertyChangeLogListTableVC"

    private val listViewModel: BasicViewModel by viewModels()
    /**
     * These are lazy because requireContext fails before the fragment is attached; they are first
     * used in onCreateView or later.
     */
    private val model by lazy { PropertyChangeLogModel(requireContext()) }
    private val adapter by lazy { ChangeLogAdapter(requireContext(), this) }
    private val footer by lazy { createFooterView() }

    /**
     * The same list object is handed to the base as items, so clearing items in onRefreshData also
     * empties this list.
     */
    private val changeLogItems = mutableListOf<ChangeLogItem>()

    /**
     * Each read builds a new lambda; it is passed as the alert's confirm action so closing the
     * alert leaves the screen.
     */
    private val popAction: () -> Unit
        get() {
            return {
                dismissFragment()
            }
        }

    private fun dismissFragment() {
        // The isAdded check stops popBackStack from running on a fragment that has already been
        // detached.
        if (isAdded) {
            parentFragmentManager.popBackStack()
        }
    }

    private fun bindBinding() {
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
    }

    private fun setupRecyclerView() {
        recyclerView = view?.findViewById(R.id.rv_changeLog)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.apply {
            this.setHasFixedSize(true)
            val listAdapter = this@PropertyChangeLogListFragment.adapter
            // The footer is set on the adapter before the adapter is attached, and it is also
            // stored in the inherited footerView field.
            listAdapter.setFooterView(footer)
            this.adapter = listAdapter
            this.itemAnimator = null
        }
        footerView = footer
    }

    private fun setupScrollListener() {
        // btnRetry works as a back-to-top button here; the scroll listener below decides when it
        // is visible.
        binding.btnRetry.setOnClickListener { scrollToTop(it) }

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Log.i("onScrolled", "dx:$dx  dy:$dy")

                // canScrollVertically(-1) is false only when the list is already at its top, so
                // the button is hidden there.
                val canScrollVertically = recyclerView.canScrollVertically(-1)
                if (!canScrollVertically) {
                    val layoutManager = (recyclerView.layoutManager!! as LinearLayoutManager)
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        binding.btnRetry.visibility = View.GONE
                    }
                } else if (dy < 0) {

                    val layoutManager =
                        (recyclerView.layoutManager!! as LinearLayoutManager)
                    val firstVisibleItems =
                        layoutManager.findFirstVisibleItemPosition()
                    // While scrolling up, the button is hidden once fewer than two items lie above
                    // the first visible row.
                    if (firstVisibleItems < 2) {
                        binding.btnRetry.visibility = View.GONE

                    }
                } else if (dy > 0) {
                    val layoutManager =
                        (recyclerView.layoutManager!! as LinearLayoutManager)

                    val visibleItems = recyclerView.layoutManager!!.childCount
                    val totalItems = recyclerView.layoutManager!!.itemCount
                    val lastVisibleItems =
                        layoutManager.findLastVisibleItemPosition()
                    val firstVisibleItems =
                        layoutManager.findFirstVisibleItemPosition()
                    // A next page is requested only if hasMoreData is true and nextPage is neither
                    // empty nor the literal text "null".
                    if ((hasMoreData)
                        && ((dataModel.nextPage != "") && (dataModel.nextPage != "null"))
                    ) { //there's more data
                        // For example, with totalItems 40, 8 visible children and last visible
                        // position 28: 8 + 28 = 36 ≥ 40 − 40/8 = 35, so the request fires.
                        if (visibleItems + lastVisibleItems >= totalItems - (totalItems / 8)) {

                            //the user is within last 1/8 of the items
                            footer.findViewById<TextView>(R.id.footerNoMoreData).visibility =
                                View.GONE
                            footer.findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                                View.VISIBLE
                            // Clearing hasMoreData first makes later scroll events skip this
                            // branch until it is set true again, so one scroll gesture sends only
                            // one request.
                            hasMoreData = false
                            // isRefreshing false marks the request as a next page, not a refresh.
                            isRefreshing = false
                            dataModel.requestData(
                                isRefreshing,
                                criteria,
                                isStoreHistory,
                                historyDefaults
                            )
                        }
                    }
                    // While scrolling down, the back-to-top button appears once the first row has
                    // left the screen.
                    if (firstVisibleItems > 0) {
                        binding.btnRetry.visibility = View.VISIBLE
                    }
                }

            }
        })

        // swipeRefreshLayout is set in onViewCreated before this runs, so it is null only if the
        // layout lacks that id.
        swipeRefreshLayout?.let { refreshLayout ->
            setSwipeRefreshDistance(refreshLayout)
            refreshLayout.setColorSchemeResources(R.color.color_green)
            refreshLayout.setOnRefreshListener { onRefreshData(refreshLayout) }
        }
    }

    private fun scrollToTop(view: View) {
        recyclerView?.scrollToPosition(0)
    }

    private fun onRefreshData(swipeRefreshPL: SwipeRefreshLayout) {
        // Runs only while the spinner is showing; the list and the adapter are cleared before the
        // reload.
        if (swipeRefreshPL.isRefreshing) {
            dataLoaded = false
            items.clear()
            recyclerView?.adapter?.notifyDataSetChanged()
            val handler = Handler()
            // A zero delay posts the reload as a later message, so it runs after the cleared list
            // has been sent to the adapter.
            handler.postDelayed(
                {
                    reloadData()
                }, 0
            )
        }
    }

    /**
     * Called through the data model delegate after a successful load; the footer switches from the
     * progress bar to the formatted "no more data" text.
     */
    override fun didBaseTableViewSuccess(done: Boolean) {
        if (isAdded) {
            footer.findViewById<TextView>(R.id.footerNoMoreData).apply {
                visibility = View.VISIBLE
                text = String.format(
                    resources.getString(R.string.list_no_more_data),
                    resources.getString(dataNameRes)
                )
            }
            footer.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
            if (isRefreshing == true) {
                recyclerView?.scrollToPosition(0)
            }
            // Example: a first unfiltered page of 20 items with criteria null counts as size 0, so
            // one more non-refresh page is requested and dataLoaded blocks any repeat.
            if (dataLoaded == false && (criteria?.size ?: 0) == 0 && items.size >= 10) {
                dataLoaded = true
                // Cleared after the base has finished this success (it stops the pull spinner only
                // while isRefreshing is true), so the second page is not taken as a refresh.
                Handler(Looper.getMainLooper()).post { isRefreshing = false }
                dataModel.requestData(false, criteria, isStoreHistory, historyDefaults)
            }

        }
    }

    private fun reloadData() {
        // Setting isRefreshing to true marks this request as a refresh, which
        // didBaseTableViewSuccess later uses to scroll back to the top.
        isRefreshing = true
        dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // These inherited fields must all be set before super.onCreateView, because the base
        // controller reads them.
        dataModel = model
        dataModel.delegate = this
        tableDelegate = this
        // This unchecked cast shares the same list instance with the base rather than copying it.
        items = changeLogItems as MutableList<Any>
        this.dataQuantifierRes = R.string.list_dataQuantifier
        this.dataNameRes = R.string.list_dataName
        viewModel = listViewModel
        binding = DataBindingUtil.inflate<BasicViewModelBinding>(
            inflater, R.layout.fragment_property_change_log_list_table_view_controller, container, false
        )
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        emptyMessageView = view.findViewById(R.id.tv_data_not_found)
        progressBar = binding.progressBar
        // The progress bar is shown as soon as the view exists, before the member status check
        // finishes.
        progressBar?.visibility = View.VISIBLE
        // The member status is parsed off the main thread; the list is only set up for logged-in members
        CoroutineScope(Dispatchers.IO).launch {
            val config = AppConfig.config
            val gson = Gson()
            // The config's string form is parsed as JSON into MemberStatus.
            changeLogData = gson.fromJson(config.toString(), MemberStatus::class.java)
            withContext(Dispatchers.Main) {
                if ((changeLogData?.loginStatus ?: 0) == 1) {
                    // The coroutine can finish after the view is destroyed, so setup runs only
                    // while the fragment is attached and still has a view.
                    if (isAdded && this@PropertyChangeLogListFragment.view != null) {
                        bindBinding()
                        setupRecyclerView()
                        setupScrollListener()
                    }
                } else {
                    if (isAdded) {
                        this@PropertyChangeLogListFragment.showAlertDialog(
                            context,
                            message = resources.getString(R.string.member_please_login),
                            positiveButtonText = resources.getString(R.string.common_confirm),
                            positiveAction = popAction
                        )
                    }
                }
            }
        }
    }

    private fun createFooterView(): View {
        // recyclerView is passed only for layout parameters and the view is not attached to it; by
        // the time this runs, setupRecyclerView has already assigned recyclerView.
        val footerView = LayoutInflater.from(context).inflate(R.layout.furniture_footer, recyclerView, false)
        return footerView
    }

    companion object
}
