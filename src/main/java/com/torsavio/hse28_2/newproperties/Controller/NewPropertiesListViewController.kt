/*
 * Shows a paged list of new properties in a RecyclerView, built on the shared
 * BaseTableViewController. onCreateView puts the data model, adapter, shared item list and
 * delegates into base-class fields before calling super and inflating the binding. onViewCreated
 * then looks up the refresh, empty and progress views and sets up the list and its listeners.
 * Scrolling near the end asks dataModel for the next page, and pull-to-refresh clears the items
 * and reloads. When the model reports success, didBaseTableViewSuccess updates the adapter count,
 * the footer and the chart, and passes the item count on to listDelegate.
 */
package com.torsavio.hse28_2.newproperties.Controller

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.binding.NewPropertiesListBinding
import app.listing2.BaseTableViewController
import chart.Chart
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.newproperties.Adapter.NewPropertiesListAdapter
import com.torsavio.hse28_2.newproperties.Adapter.NewPropertiesListAdapterDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesListDataModel
import hk.com.squarefoot.app.R

class NewPropertiesListViewController : BaseTableViewController(),
    NewPropertiesListAdapterDelegate, BaseTableViewControllerDelegate, Base_DataModelDelegate {

    private var recyclerView: RecyclerView? = null
    private var _binding: NewPropertiesListBinding? = null

    private var listDelegate: NewPropertiesListTableViewControllerDelegate? = null

    private var office: Boolean = false

    /**
     * Returned by getFragmentTag.
     */
    val TAG: String = "NewPropertiesListTableVC"

    /**
     * Lazy, so office is read only on first access, which happens in onCreateView. A setOffice
     * call made after that does not reach this model.
     */
    private val newPropertiesDataModel: NewPropertiesListDataModel by lazy {
        NewPropertiesListDataModel(requireContext(), office)
    }

    private val newPropertiesAdapter: NewPropertiesListAdapter by lazy {
        NewPropertiesListAdapter(requireContext(), this)
    }

    /**
     * Inflated with recyclerView as parent only for layout params (attachToRoot is false). First
     * access comes after recyclerView is assigned in setupRecyclerView.
     */
    private val listFooterView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(
            R.layout.furniture_footer, recyclerView, false
        )
    }
    /**
     * Handed to the base class as items in onCreateView. The refresh listener clears this same
     * list.
     */
    private val newPropertiesItems: MutableList<Any> = ArrayList()

    /**
     * Throws if used between onDestroyView and the next onCreateView, which is why callbacks check
     * _binding first.
     */
    private val binding get() = _binding!!

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is held by the fragment through lazy and outlives the view, so the destroyed
        // RecyclerView is detached from it here.
        recyclerView?.adapter = null
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        emptyLabel = view.findViewById<TextView>(R.id.tv_data_not_found)
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        // The progress bar is shown as soon as the view exists, before any data arrives.
        progressBar?.visibility = View.VISIBLE

        setupRecyclerView()
        setupListeners()
    }

    private fun setupRecyclerView() {
        recyclerView = binding.rvNewProperties
        binding.rvNewProperties.setHasFixedSize(true)
        binding.rvNewProperties.layoutManager = LinearLayoutManager(requireContext())

        binding.rvNewProperties.apply{
            adapter = newPropertiesAdapter.apply{
                setFooterView(listFooterView)
                setOffice(this@NewPropertiesListViewController.office)
            }
            // With no item animator, rows are not animated when the adapter reports changes.
            itemAnimator = null
        }
        // The base class field shares the same footer instance that the adapter shows.
        footerView = listFooterView

    }

    private fun setupListeners() {
        // Back to top button code
        binding.btnTop.setOnClickListener {
            recyclerView?.scrollToPosition(0)
        }

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // At the very top of the list, the back-to-top button is hidden.
                if (!recyclerView.canScrollVertically(-1)) {
                    if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy < 0) {
                    val firstVisiblePosition: Int =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (firstVisiblePosition < 2) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy > 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val visibleItemCount = recyclerView.layoutManager?.childCount!!
                    val totalItemCount = recyclerView.layoutManager?.itemCount!!
                    // Example: with 40 items the threshold is 40 - 40/8 = 35, so 6 attached
                    // children with the last visible row at 29 gives 35 and triggers a load.
                    val pastVisibleItems = layoutManager.findLastVisibleItemPosition()
                    val firstVisiblePosition: Int = layoutManager.findFirstVisibleItemPosition()
                    // Load the next page once the last eighth of the list comes into view
                    if (hasMore &&
                        (dataModel.nextPage != "" && dataModel.nextPage != "null") &&
                        visibleItemCount + pastVisibleItems >= totalItemCount - totalItemCount / 8
                    ) {
                        listFooterView.findViewById<TextView>(R.id.footerNoMoreData)
                            .setVisibility(View.GONE)
                        listFooterView.findViewById<ProgressBar>(R.id.footerProgressBar)
                            .setVisibility(View.VISIBLE)
                        // Clearing hasMore keeps later scroll events from sending the same request
                        // again. reloading false keeps didBaseTableViewSuccess from replacing the
                        // chart and scrolling to the top.
                        hasMore = false
                        reloading = false

                        dataModel.requestData(
                            reloading,
                            this@NewPropertiesListViewController.criteria,
                            paginated,
                            history
                        )
                    }
                    // The button appears once the first visible row is past index 1 while
                    // scrolling down.
                    if (firstVisiblePosition > 1) {
                        binding.btnTop.visibility = View.VISIBLE
                    }
                }
            }
        })

        refreshLayout?.apply {
            AppUtils.setSwipeRefreshDistance(this)
            setColorSchemeResources(R.color.color_green)
            setOnRefreshListener {
                if (isRefreshing) {
                    // The shared item list is emptied and the adapter notified, so the old rows
                    // vanish before the reload.
                    items.clear()
                    recyclerView?.adapter?.notifyDataSetChanged()
                    // A zero delay still defers the request to a later turn of the main looper,
                    // after the clear has been posted.
                    Handler().postDelayed({
                        // reloading true makes the success handler apply chart data and scroll
                        // back to the top.
                        reloading = true
                        dataModel.requestData(
                            reloading,
                            criteria,
                            paginated,
                            history
                        )
                    }, 0)
                }
            }
        }
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    fun isOffice(): Boolean {
        return office
    }

    fun setListDelegate(delegate: NewPropertiesListTableViewControllerDelegate?) {
        listDelegate = delegate
    }

    /**
     * Does nothing if the view or adapter is not in place yet, because of the safe call and safe
     * cast.
     */
    fun updateFavFollowStatus(favFollowStatus: String) {
        (recyclerView?.adapter as? NewPropertiesListAdapter)?.apply {
            setFavFollowStatus(favFollowStatus)
        }
    }

    fun setOffice(office: Boolean) {
        this.office = office
    }

    fun setHeaderVisible(showHeader: Boolean) {
        (recyclerView?.adapter as? NewPropertiesListAdapter)?.apply {
            setShowHeader(showHeader)
        }
    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        // Results can arrive after the view is gone, and binding would throw then. A null
        // grantTotalCount is treated as "0", and a null parse result also gives a count of 0.
        if (!isAdded || _binding == null) {
            return
        }
        (binding.rvNewProperties.adapter as NewPropertiesListAdapter).setCount(
            AppUtils.stringToIntOrNull(this.grantTotalCount ?: "0") ?: 0
        )
        listDelegate?.didListUpdated(items.size)

        // If items exist, the footer shows the no-more-data text built from dataName and hides its
        // spinner. An empty list instead makes the adapter refresh its header.
        if (items.size > 0) {
            listFooterView.findViewById<TextView>(R.id.footerNoMoreData).apply {
                visibility = View.VISIBLE
                text = String.format(
                    resources.getString(R.string.list_no_more_data),
                    resources.getString(this@NewPropertiesListViewController.dataName)
                )
            }
            listFooterView.findViewById<ProgressBar>(R.id.footerProgressBar)
                .setVisibility(View.GONE)
        } else {
            (binding.rvNewProperties.adapter as? NewPropertiesListAdapter)?.let { adapter ->
                adapter.apply {
                    refreshHeader()
                }
            }
        }
        // Only a full reload, which is what pull-to-refresh sets, applies a Chart from extraData
        // and returns to the top.
        if (reloading) {
            val data = this.extraData
            if (data != null && data is Chart) {
                (binding.rvNewProperties.adapter as NewPropertiesListAdapter).setChartData(data)
            }

            binding.rvNewProperties.scrollToPosition(0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // All of these base-class fields are assigned before super.onCreateView runs.
        newPropertiesAdapter.apply {
            setDelegate(this@NewPropertiesListViewController)
        }.also {
            adapter = it
        }
        dataModel = newPropertiesDataModel
        dataModel.delegate = this
        delegate = this
        items = newPropertiesItems
        dataQuantifier = R.string.new_properties_dataQuantifier
        // Chosen from office as it stands at view creation. setDataNameRes can replace it later.
        dataName = if (office) R.string.new_properties_office else R.string.new_properties
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = NewPropertiesListBinding.inflate(inflater, container, false)

        return binding.root
    }

    fun getFragmentTag(): String = TAG
    fun setOfficeMode(office: Boolean) = setOffice(office)
    fun isOfficeMode(): Boolean = office
    fun setDelegate(delegate: NewPropertiesListTableViewControllerDelegate?) = setListDelegate(delegate)
    fun setFollowMode(follow: Boolean) = setHeaderVisible(follow)
    /**
     * Forwards the label to updateFavFollowStatus; dataName is left unchanged.
     */
    fun setDataNameLabel(label: String) = updateFavFollowStatus(label)
    fun setDataNameRes(res: Int) { dataName = res }

    /**
     * Reset is passed only to listDelegate; the items and the adapter are left untouched here.
     */
    override fun resetData() {
        listDelegate?.reset()
    }
}
