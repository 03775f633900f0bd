/*
 * Shows a paged, pull-to-refresh list of SyroLio items in a fragment and loads more pages as the
 * user scrolls near the end. onCreateView gives the base class its data model, delegates and the
 * shared items list. onViewCreated then finds the views, binds the view model, builds the
 * RecyclerView with a footer and installs the listeners. Every load goes through
 * dataModel.requestData, started either by a swipe refresh, which clears the items first, or by
 * the scroll listener. The inherited isRefreshing and hasMoreData flags carry state between those
 * triggers and didBaseTableViewSuccess, which updates the footer and scrolls to the top after a
 * refresh.
 */
package com.torsavio.hse28_2.simple.controller

import app.simplelist.NewPropertiesAdapter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.binding.BankOffersListBinding
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.serviceapartment.Model.SyroLio
import com.torsavio.hse28_2.simple.model.SimpleListDataModel
import hk.com.squarefoot.app.R
import app.listing2.BaseTableViewController2

class PagingController :BaseTableViewController2() , Base_TableViewControllerDelegate,
    Base_DataModelDelegate {



    val logTag: String = "SimpleListTableVC"

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
    /**
     * Backing list for the inherited items field (see onCreateView), so clearing items in
     * onRefresh also empties this list.
     */
    private val serviceApts = mutableListOf<SyroLio>()
    private var firstArgument: String? = null
    private var secondArgument: String? = null
    private lateinit var binding: BankOffersListBinding
    private val basicViewModel: BasicViewModel by viewModels()

    var recyclerView: RecyclerView? = null
        private set

    /**
     * These lazy values call requireContext, so they must not be read before the fragment is
     * attached.
     */
    val listDataModel: SimpleListDataModel by lazy { createDataModel() }
    val listAdapter: NewPropertiesAdapter by lazy { createListAdapter() }
    private val pagingFooterView: View by lazy { createFooterView() }
    private fun createListAdapter() = NewPropertiesAdapter(
        requireContext(),
        this,
    )

    /**
     * Inflated with recyclerView as parent only to get layout params, not attached. It is first
     * read in setUpRecyclerView after recyclerView is assigned, so the parent is not null there.
     */
    private fun createFooterView() =
        LayoutInflater
            .from(requireContext())
            .inflate(
                R.layout.furniture_footer,
                recyclerView,
                false,
            )

    private fun createDataModel() = SimpleListDataModel(requireContext())

    private fun logItems(item: List<SyroLio>) {
        println("$logTag - itemsLive: ${item.size}")


    }

    private fun scrollToTop(view: View) {
        recyclerView?.scrollToPosition(0)
    }

    /**
     * Does nothing unless the layout is actually in its refreshing state.
     */
    private fun onRefresh(swipeRefreshLayout: SwipeRefreshLayout) {
        if (!swipeRefreshLayout.isRefreshing) return
        items.clear()
        // Redraws the emptied list at once, before the new data arrives.
        recyclerView?.adapter?.notifyDataSetChanged()
        // A zero delay still queues reloadData on the current thread's looper, so it runs after
        // this refresh callback has returned.
        Handler().postDelayed(
            {
                reloadData()
            },
            0,
        )
    }

    private fun reloadData() {
        // Marks this load as a refresh, so didBaseTableViewSuccess scrolls back to position 0 when
        // it completes.
        isRefreshing = true
        dataModel.requestData(
            isRefreshing,
            criteria,
            isStoreHistory,
            historyDefaults,
        )
    }

    private fun bindViewModel() {
        binding.apply {
            // TODO: the line is for live data binding
            setViewModel(this@PagingController.basicViewModel)
            setLifecycleOwner(viewLifecycleOwner)
        }
    }




    private fun setUpRecyclerView() {
        recyclerView = view?.findViewById(R.id.rv_new_properties)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // The footer is handed to the adapter before the adapter is attached. Item animations are
        // turned off, so notifyDataSetChanged redraws without them.
        recyclerView?.apply {
            setHasFixedSize(true)
            listAdapter.setFooterView(pagingFooterView)
            adapter = listAdapter
            itemAnimator = null
        }
        // The base class's footerView and the adapter's footer are the same view instance.
        footerView = pagingFooterView
    }

    private fun setUpListeners() {
        // These locals are captured by the scroll listener and survive between callbacks, but each
        // is recomputed before it is read.
        var pastVisibleItems = 0
        var visibleItemCount = 0
        var totalItemCount = 0
        var visibleItemPosition = 0

        binding.btnTop.setOnClickListener {
            scrollToTop(it)
        }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // When the list cannot scroll up any further and item 0 is first visible, the top
                // button is hidden.
                if (!recyclerView.canScrollVertically(-1)) {
                    if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy < 0) {
                    visibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager)
                        .findFirstVisibleItemPosition()
                    if (visibleItemPosition
                        < 2
                    ) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy > 0) {
                    with(recyclerView.layoutManager as LinearLayoutManager) {
                        visibleItemCount = recyclerView.layoutManager?.childCount!!
                        totalItemCount = recyclerView.layoutManager?.itemCount!!
                        pastVisibleItems = findFirstVisibleItemPosition()
                        visibleItemPosition = findFirstVisibleItemPosition()
                        // A next-page request is made only if the previous one has finished and
                        // nextPage is neither empty nor the text "null".
                        if (hasMoreData && (dataModel.nextPage != "" && dataModel.nextPage != "null")) {
                            // load the next page once the last eighth of the list is reached
                            if (visibleItemCount + pastVisibleItems >= totalItemCount - totalItemCount / 8
                            ) {
                                pagingFooterView.apply {
                                    findViewById<TextView>(R.id.footerNoMoreData).visibility =
                                        View.GONE
                                    findViewById<ProgressBar>(R.id.footerProgressBar)
                                        .visibility = View.VISIBLE

                                }
                                // Clearing the flag stops the following scroll events from sending
                                // duplicate requests while this one is pending.
                                hasMoreData =
                                    false

                                // Marks the load as an append, so didBaseTableViewSuccess does not
                                // jump back to the top.
                                isRefreshing = false

                                dataModel.requestData(
                                    isRefreshing,
                                    criteria,
                                    isStoreHistory,
                                    historyDefaults,
                                )
                            }
                        }


                        // While scrolling down, the top button is shown once the first visible
                        // position is past 1.
                        if (visibleItemPosition > 1) {
                            binding.btnTop.visibility = View.VISIBLE
                        }
                    }
                }

            }
        })

        swipeRefreshLayout?.let { layout ->
            AppUtils.setSwipeRefreshDistance(layout)
            layout.setColorSchemeResources(R.color.color_green)
            layout.setOnRefreshListener {
                onRefresh(swipeRefreshLayout = layout)
            }
        }
    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        // isAdded guards the resources lookups below, which need an attached fragment.
        if (isAdded) {
            // After a successful load of a non-empty list, the footer's spinner is swapped for the
            // "no more data" text, built from list_no_more_data with the dataNameRes string. An
            // empty list leaves the footer unchanged.
            if (items.size > 0) {
                pagingFooterView.apply {
                    findViewById<TextView>(R.id.footerNoMoreData).apply {
                        text =
                            String.format(
                                resources.getString(R.string.list_no_more_data),
                                resources.getString(dataNameRes),
                            )
                        visibility = View.VISIBLE
                    }
                    findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                        View.GONE
                }
            }
            if (isRefreshing) {
                recyclerView?.scrollToPosition(0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.arguments?.let {
            firstArgument = it.getString(ARG_PARAM1)
            secondArgument = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The data model, delegates, items list and resource ids are assigned before
        // super.onCreateView runs at the end of this method.
        this.dataModel = listDataModel

        this.dataModel.delegate = this
        this.tableDelegate = this
        items = serviceApts as MutableList<Any>
        dataQuantifierRes = R.string.new_properties_dataQuantifier
        dataNameRes = R.string.new_properties

        viewModel = basicViewModel
        binding = DataBindingUtil.inflate<BankOffersListBinding>(
            inflater,
            R.layout.fragment_simple_list_table_view_controller,
            container,
            false
        )

        // The base view returned here is discarded; the data-bound layout's root is used as the
        // fragment's view.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        emptyMessageView = view.findViewById(R.id.tv_data_not_found)
        progressBar = view.findViewById(R.id.progressBar)
        // The spinner is shown from the start and stays visible until some other code hides it.
        progressBar?.visibility = View.VISIBLE

        bindViewModel()
        setUpRecyclerView()
        setUpListeners()
        // The observer only logs how many SyroLio entries each emitted list holds; other item
        // types are filtered out before counting.
        basicViewModel.itemsLive.observe(
            viewLifecycleOwner,
            Observer<List<Any>> {
                logItems(it.filterIsInstance<SyroLio>())
            },
        )


    }

}
