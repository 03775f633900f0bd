/*
 * Fragment that shows a paged, pull-to-refresh list of Contract agreements in a RecyclerView, with
 * loading handled by a base table controller. In onCreateView it gives the base class its data
 * model, its adapter and the agreements list as items. onViewCreated then wires the views, scroll
 * paging and three fragment-result listeners. Scrolling down near the end requests the next page,
 * while a swipe or a refresh result clears items and reloads. Update results refetch one agreement
 * through LAActionDataModel, whose didRequestDataWithId callback writes it back at the stored
 * position, and delete results remove a row directly.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import agreementtable.ContactSpinnerAdapter
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.listingAuthorization.model.LAActionDataModel
import com.torsavio.hse28_2.member.listingAuthorization.model.LAActionDataModelDelegate
import com.torsavio.hse28_2.member.listingAuthorization.model.LADataModel
import app.contract.Contract
import app.agreement.ContractSubTerm
import app.agreement.SignPass
import app.binding.AgentListViewBinding
import hk.com.squarefoot.app.R
import app.listing2.BaseTableViewController
import app.search.AppNavigation

class LAListViewController : BaseTableViewController(), BaseTableViewControllerDelegate, Base_DataModelDelegate,
    LAActionDataModelDelegate {
    private var dataKey: String? = null
    private var recyclerView: RecyclerView? = null
    private var listDelegate: LAListViewControllerDelegate? = null
    private var _binding: AgentListViewBinding? = null
    /**
     * Row index from the last update or delete result; didRequestDataWithId writes the fetched
     * agreement back at this index, so it must be set before requestDataWithId answers.
     */
    private var position: Int? = null
    private var laDataModel: LADataModel? = null
    /**
     * Handed to the base class as items in onCreateView, so both names refer to the same list
     * object.
     */
    private var agreements:MutableList<Contract> = mutableListOf<Contract>()
    /**
     * Inflated once, on first access, and it reads binding, so it must not be touched before
     * onCreateView inflates the layout; setupRecyclerView is the first reader.
     */
    private val lazyFooterView: View by lazy {
        createFooterView()
    }
    private val footerViewOf: View
        get() = lazyFooterView

    private fun createFooterView(): View {
        // The RecyclerView is passed only so the footer gets matching layout params; attachToRoot
        // is false because the adapter adds the view itself.
        val footerView = LayoutInflater.from(context).inflate(R.layout.furniture_footer, binding.recyclerView, false)
        return footerView
    }
    private val binding:AgentListViewBinding
        get() = requireBinding()

    private fun requireBinding(): AgentListViewBinding {
        // Throws NullPointerException outside the span from onCreateView to onDestroyView, where
        // _binding is null.
        return _binding!!
    }

    private val listAdapter: ContactSpinnerAdapter by lazy {
        createAdapter()
    }

    private fun createAdapter(): ContactSpinnerAdapter {
        return ContactSpinnerAdapter(this)
    }
    private val actionDataModel:LAActionDataModel by lazy {
        createActionDataModel()
    }
    private fun createActionDataModel():LAActionDataModel{
        // requireContext throws if the fragment is not attached; the first access is in
        // onViewCreated, where the delegate is set.
        return LAActionDataModel(requireContext())
    }

    fun setListDelegate(delegate: LAListViewControllerDelegate?) {
        this.listDelegate = delegate
    }

    fun setDataKey(key: String?) {
        this.dataKey = key
    }

    private fun setupListeners() {
        binding.button.setOnClickListener { scrollToTop(it) }

        // Add OnScrollListener to RecyclerView
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // The cast holds because setupRecyclerView installs a LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                // check whether the recycler view is at the top
                if (!recyclerView.canScrollVertically(-1)) {
                    // The recycler view is at the top
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        // The first item is completely visible
                        binding.button.visibility = View.GONE
                    }
                } else {
                    // The recycler view is not at the top
                    if (dy < 0) {
                        // User is scrolling up
                        val currentFirstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        // Near the top on the way up the button is hidden, e.g. when the first
                        // fully visible item is at index 1.
                        if (currentFirstVisiblePosition < 2) {
                            binding.button.visibility = View.GONE


                        }
                    } else if (dy > 0) {
                        val visibleItemCount = layoutManager.childCount // the number of items it currently shows
                        val totalItemCount = layoutManager.itemCount // the total number of items in the data set
                        val pastVisibleItems = layoutManager.findFirstVisibleItemPosition() // the first item it shows, also partly visible
                        val currentFirstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition() // the first item it shows completely


                        // hasMore and the refreshing check keep a page request from overlapping a
                        // swipe refresh or another page load.
                        if (hasMore && !binding.swipeRefreshLayout.isRefreshing()) {
                            // An empty string or the literal text null in nextPage both mean there
                            // is no further page.
                            if (dataModel.nextPage != "" && dataModel.nextPage != "null") {
                                // Load the next page when close to the end of the list
                                if (visibleItemCount + pastVisibleItems >= totalItemCount - totalItemCount / 8) {
                                    // Threshold example: with 40 items, 40 - 40/8 = 35, so 7 rows
                                    // shown from index 28 (28 + 7 = 35) start the load; with fewer
                                    // than 8 items the integer division gives 0, so the very end
                                    // must be visible.
                                    footerViewOf.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                                    footerViewOf.findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                                        View.VISIBLE
                                    // hasMore is cleared before the request so later scroll events
                                    // skip this block until it is true again; reloading false
                                    // marks a page load, unlike refreshOnSwipe, which clears items
                                    // and sets it true.
                                    hasMore = false
                                    reloading = false

                                    dataModel.requestData(reloading, criteria, paginated, history)
                                }
                            }
                        }
                        // Shows the back-to-top button once item 0 is no longer fully visible.
                        if (currentFirstVisiblePosition > 0) {
                            binding.button.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
        // Access SwipeRefreshLayout from binding
        val swipeRefreshLayout = binding.swipeRefreshLayout
        AppUtils.setSwipeRefreshDistance(swipeRefreshLayout)

        // Set up SwipeRefreshLayout listener
        swipeRefreshLayout.setColorSchemeResources(R.color.color_green)
        swipeRefreshLayout.setOnRefreshListener {
            refreshOnSwipe(swipeRefreshLayout)
        }

    }

    private fun scrollToTop(view: View?) {
        binding.recyclerView.scrollToPosition(0)
    }
    private fun refreshOnSwipe(swipeRefreshLayout: SwipeRefreshLayout){
        // Only an active refresh clears rows; items are emptied and the adapter notified before
        // the request so stale rows are not shown during the reload.
        if (swipeRefreshLayout.isRefreshing()) {
            items.clear()
            binding.recyclerView.adapter?.notifyDataSetChanged()
            reloading = true
            dataModel.requestData(reloading, criteria, paginated, history)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        recyclerView = binding.recyclerView
        // A fixed size lets item changes skip remeasuring the RecyclerView itself.
        binding.recyclerView.setHasFixedSize(true)

        // Set LayoutManager
        val layoutManager: LinearLayoutManager = LinearLayoutManager(requireContext())
        layoutManager.isAutoMeasureEnabled = true
        // Prefetches up to four items when this list is nested inside another scrolling list.
        layoutManager.initialPrefetchItemCount = 4
        binding.recyclerView.layoutManager = layoutManager

        // The footer is added before the adapter is attached, so it is there on the first layout;
        // the same view is also given to the base class as footerView.
        listAdapter.addFooterView(lazyFooterView)
        binding.recyclerView.adapter = listAdapter

        // A null animator turns off item animations, so updateItem and removeItem redraw rows
        // without change animations.
        binding.recyclerView.itemAnimator = null
        footerView = lazyFooterView
    }

    private fun onUpdateAgreementResult(key: String, data: Bundle) {
        // Bundle getters return false, 0 or null for missing keys, so a result without status does
        // nothing.
        val status = data.getBoolean("status")
        position = data.getInt("position")
        val agreementID = data.getString("agreementID")
        if (status) {
            if (position != null && agreementID != null) {
                // The fetched agreement arrives later in didRequestDataWithId, which uses the
                // position stored above.
                actionDataModel.requestDataWithId(agreementID)
            }
            Log.i(TAG, "setFragmentResultListener didSubmit - done")
        }
    }
    private fun onDeleteAgreementResult(resultKey: String, data: Bundle) {
        val status = data.getBoolean("status")
        position = data.getInt("position")
        val agreementID = data.getString("agreementID")

        if (status) {
            if (position != null && agreementID != null) {
                position?.let {
                    val agreementAdapter = recyclerView?.adapter as? ContactSpinnerAdapter
                    // The posted position is one more than the adapter index removed, e.g.
                    // position 3 removes index 2; didRequestDataWithId uses the position
                    // unchanged.
                    agreementAdapter?.removeItem(it-1)
                }
            }
        }

    }

    private fun onRefreshAgreementResult(resultKey: String, data: Bundle) {
        // Ignores the bundle and reloads the whole list with reloading true, like a swipe refresh
        // but without notifying the adapter first.
        items.clear()
        reloading = true
        dataModel.requestData(reloading, criteria, paginated, history)
        Log.i(TAG, "setFragmentResultListener didSubmit - done")
    }
    private val TAG: String
        get() = "LAListVC"

    /**
     * Of the LAActionDataModelDelegate callbacks, only didRequestDataWithId has a body in this
     * class.
     */
    override fun didAgreementActionSubmit(
        tag: LAActionDataModel.TAG,
        agreementId: String,
        termId: String,
        msg: String?
    ) {

    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        Log.i("propertyList", "didBaseTableViewSuccess property list - done")
        // The callback may arrive after the view is destroyed; isAdded and _binding are checked so
        // binding is not read then.
        if (isAdded && _binding != null) {
            val footer = footerViewOf
            footer?.let {
                // With rows loaded, the footer shows the no-more-data text formatted with dataName
                // and hides the spinner; with no rows, the label is hidden.
                if (items.size > 0) {
                    footer.findViewById<TextView>(R.id.footerNoMoreData).apply {
                        visibility = View.VISIBLE
                        text = String.format(resources.getString(R.string.list_no_more_data), resources.getString(dataName))
                    }
                    footer.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
                } else {
                    footer.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                }
            }
            if (reloading) {
                // Only on a reload with non-empty otherData: swipe refresh is disabled, the footer
                // is hidden, and the data goes to both the adapter and listDelegate.
                if (otherData?.size ?: 0 > 0) {
                    otherData?.let {
                        binding.swipeRefreshLayout.setEnabled(false)
                        val headerView = footerViewOf
                        headerView.setVisibility(View.GONE)
                        val adapter = binding.recyclerView.adapter as? ContactSpinnerAdapter
                        adapter?.setTokenData(it)
                        listDelegate?.didTokenData(it)
                    }
                }
                // Scroll back to the top
                binding.recyclerView.scrollToPosition(0)
            }
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: LAActionDataModel.TAG?
    ) {

    }

    override fun didRequestDataWithId(agreement: Contract?) {
        val agreementAdapter = recyclerView?.adapter as? ContactSpinnerAdapter
        // Replaces the row at the position saved by onUpdateAgreementResult; position stays null
        // until an update or delete result arrives.
        agreementAdapter?.updateItem(agreement,position)
    }

    override fun didRequestDataWithToken(agreement: Contract?, signPass: SignPass?) {

    }

    override fun didRequestSubTermWithId(subTerm: List<ContractSubTerm>?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resets the base class initialized flag each time the fragment is created.
        this.initialized = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // dataKey must be set through setDataKey before this runs for the data model to receive
        // it.
        laDataModel = LADataModel(requireContext(), dataKey)
        dataQuantifier = R.string.property_dataQuantifier
        dataName = R.string.listing_authorization_form
        delegate = this
        adapter = listAdapter
        dataModel = laDataModel ?: LADataModel(requireContext())
        // Base class fields are set before the layout is inflated, and rows the base class loads
        // into items land in agreements.
        items = agreements as MutableList<Any>
        requestCode = R.id.laContainer
        _binding = AgentListViewBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onDestroy() {
        // Removes this fragment by its container id through AppUtils before the normal teardown.
        AppUtils.removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter and clearing _binding drops references to the destroyed views.
        recyclerView?.adapter = null
        recyclerView = null
        _binding = null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands the base class its refresh layout, empty label and progress bar, with the progress
        // bar shown at once.
        refreshLayout = binding.swipeRefreshLayout
        emptyLabel = binding.tvDataNotFound
        progressBar = binding.progressBar
        progressBar?.visibility = View.VISIBLE
        // The first access to actionDataModel creates it and registers this fragment for its
        // callbacks.
        actionDataModel?.delegate = this
        setupRecyclerView()
        setupListeners()

        // Other screens post these three keys to update one row, delete one row or reload the
        // list.
        AppUtils.listenFragmentResult(this, "updateAgreementItem") { key, bundle ->
            onUpdateAgreementResult(key, bundle)
        }
        AppUtils.listenFragmentResult(this, "deleteAgreementItem") { key, bundle ->
            onDeleteAgreementResult(key, bundle)
        }
        AppUtils.listenFragmentResult(this, "refreshAgreementList") { key, bundle ->
            onRefreshAgreementResult(key, bundle)
        }
    }
}
