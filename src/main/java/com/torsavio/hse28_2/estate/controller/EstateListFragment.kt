/*
 * Shows a paged list of estates, either residential or office depending on setOfficeList, on top
 * of BaseTableViewController. onCreateView gives the base class its delegate, data model, item
 * list, history key and adapter before calling super. onViewCreated then connects the refresh
 * layout, empty label, progress bar, header observer and recycler view. Scrolling down near the
 * end requests the next page and shows the footer spinner, while pull-to-refresh clears the items
 * and reloads. didBaseTableViewSuccess updates the footer after each load and turns on history
 * storing after the first successful load.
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.EstateListTableBinding
import app.listing2.BaseTableViewController
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.adapter.EstateListAdapter
import com.torsavio.hse28_2.estate.model.Estate.EstatesItem
import com.torsavio.hse28_2.estate.model.EstateDataModel
import com.torsavio.hse28_2.estate.model.stored.StoredKeys
import hk.com.squarefoot.app.R
import kotlin.math.ceil

class EstateListFragment : BaseTableViewController(), BaseTableViewControllerDelegate, Base_DataModelDelegate {
    private var param1: String? = null
    private var param2: String? = null
    private var _binding: EstateListTableBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    val binding: EstateListTableBinding
        get() = _binding!!
    /**
     * isOfficeList is read only on first access, which happens in onCreateView, so setOfficeList
     * has no effect on the model after that point.
     */
    val estateDataModel: EstateDataModel by lazy {
        EstateDataModel(requireContext(), isCommercial = isOfficeList)
    }
    private val gson: Gson by lazy { Gson() } // Lazy initialization
    val estateListAdapter: EstateListAdapter by lazy { EstateListAdapter(this) }
    var recyclerView: RecyclerView? = null
        private set
    private var listFooterViewCache: View? = null
    /**
     * Inflated once against the recycler view and cached, so the adapter and the base class share
     * the same footer instance.
     */
    private val listFooterView: View
        get() = listFooterViewCache
            ?: LayoutInflater.from(context).inflate(R.layout.list_footer, binding.recyclerView, false)
                .also { listFooterViewCache = it }
    /**
     * The first visible row from the latest up or down scroll, kept across callbacks to compute
     * the page label.
     */
    private var firstVisiblePosition = 0
    var initialLoadDone = false
    // Settings
    private var isOfficeList: Boolean = false
    /**
     * Must be called before onCreateView, which uses the flag to choose dataName and to build the
     * model.
     */
    fun setOfficeList(isOfficeList: Boolean) {
        this.isOfficeList = isOfficeList
    }
    // Data
    var estates: List<EstatesItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are optional; without them both params stay null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // View Setting
        dataQuantifier = R.string.estate_dataQuantifier
        dataName =
            if (isOfficeList) R.string.estate_office_dataName
            else R.string.estate_dataName

        // These base fields are all set before super.onCreateView runs.
        super.delegate = this
        super.dataModel = estateDataModel
        @Suppress("UNCHECKED_CAST")
        super.items = estates as MutableList<Any>
        super.history = StoredKeys.newInstance().estateSearchHistory
        super.adapter = estateListAdapter
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout using View Binding
        _binding = EstateListTableBinding.inflate(inflater, container, false)
        run view@{
            return binding.root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = binding.swipeRefreshLayout
        emptyLabel = binding.tvDataNotFound
        progressBar = binding.progressBar
        // Shown at once so the first load has a visible indicator.
        progressBar?.visibility = View.VISIBLE

        // Each change in district availability reconfigures the adapter header with the current
        // otherData and office flag.
        hasDistricts.observe(viewLifecycleOwner, Observer { isShowHeader ->
            Log.i("EstateListTableVC", "isShowHeader - $isShowHeader")
            (recyclerView?.adapter as? EstateListAdapter)?.setup(isShowHeader, otherData, isOfficeList)
        })

        // The footer and adapter must be attached before setupViews adds the scroll and refresh
        // listeners.
        setupRecyclerView()
        setupViews()
    }

    private fun setupViews() {
        // Shared with the scroll listener so the values survive between callbacks
        var visibleItemCount = 0
        var totalItemCount = 0
        var lastVisibleItemPosition = 0
        var firstVisibleItemPositionLocal = 0

        AppUtils.setRoundedBackground(binding.btnTop, 12)
        binding.btnSort.visibility = View.GONE
        binding.btnTop.setOnClickListener {
            binding.btnTop.visibility = View.GONE
            binding.recyclerView.scrollToPosition(0)
        }
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager

                // At the very top, the button is hidden only when item 0 is actually the first
                // visible row.
                if (!recyclerView.canScrollVertically(-1)) {
                    if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy < 0) {
                    // Scrolling up only records the position and never triggers a load.
                    firstVisiblePosition =
                        linearLayoutManager.findFirstVisibleItemPosition()
                } else if (dy > 0) {
                    visibleItemCount = linearLayoutManager.childCount
                    totalItemCount = linearLayoutManager.itemCount
                    lastVisibleItemPosition =
                        linearLayoutManager.findLastVisibleItemPosition()
                    firstVisibleItemPositionLocal =
                        linearLayoutManager.findFirstVisibleItemPosition()
                    firstVisiblePosition = firstVisibleItemPositionLocal

                    // A next page is requested only when the base allows more data, no refresh is
                    // running, and nextPage is neither empty nor the text null.
                    if (hasMore
                        && !binding.swipeRefreshLayout.isRefreshing
                        && (dataModel.nextPage != "" && dataModel.nextPage != "null")
                    ) {
                        // Loads when the bottom comes within about an eighth of the list. With 80
                        // items the threshold is 70, so 6 visible rows plus a last position of 64
                        // triggers it.
                        if (visibleItemCount + lastVisibleItemPosition >= totalItemCount - (totalItemCount / 8)
                        ) {
                            listFooterView.findViewById<TextView>(R.id.footerNoMoreData).visibility =
                                View.GONE
                            listFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                                View.VISIBLE
                            // Clearing hasMore and disabling refresh stops further scroll
                            // callbacks from firing a duplicate request while this one is pending.
                            hasMore = false
                            binding.swipeRefreshLayout.setEnabled(false);
                            // false tells the model to append a page instead of replacing the
                            // list.
                            reloading = false
                            dataModel.requestData(
                                reloading,
                                criteria = criteria,
                                isStoreHistory = paginated,
                                historyDefaultsKey = history
                            )
                        }
                    }
                    if (firstVisibleItemPositionLocal > 0) {
                        binding.btnTop.visibility = View.VISIBLE
                    }
                }

                // Builds the page label. With grantTotalCount "95" and totalItems 20, the count is
                // ceil(4.75) = 5 pages. At firstVisiblePosition 45 with Play available, (45 - 2) /
                // 20 = 2, so the label reads "3/5".
                if (totalItems > 0 && firstVisiblePosition > 0) {
                    // A null or non-numeric grantTotalCount gives 0.0 here.
                    val totalCount: Double = grantTotalCount?.let { AppUtils.parseDoubleOrNull(it) }
                        ?.div(totalItems.toDouble()) ?: 0.0
                    val maxNumberOfPage: Int? = AppUtils.doubleToIntOrNull(ceil(totalCount))
                    val currentPage =
                        if (AppUtils.isGooglePlayAvailable(requireContext())) {
                            (firstVisiblePosition - 2) / totalItems
                        } else {
                            (firstVisiblePosition - 1) / totalItems
                        }
                    if (currentPage >= 1) {
                        // resources needs an attached fragment, so the text is set only while
                        // isAdded is true.
                        if (isAdded) {
                            binding.btnTop.text = resources.getString(
                                R.string.common_page,
                                "${currentPage + 1}/$maxNumberOfPage"
                            )
                        }
                    } else {
                        if (isAdded) {
                            binding.btnTop.text = resources.getString(
                                R.string.common_page,
                                "${currentPage + 1}/$maxNumberOfPage"
                            )
                        }
                    }
                }
            }
        })

        binding.swipeRefreshLayout.apply {
            setColorSchemeResources(R.color.color_green)
            setOnRefreshListener {
                // Items are cleared only for a refresh the user actually started.
                if (isRefreshing) {
                    items.clear()
                    // The request is posted to run after the current refresh callback returns on
                    // the main thread.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // true makes didBaseTableViewSuccess scroll back to the top after the
                        // reload.
                        reloading = true
                        dataModel.requestData(
                            reloading,
                            criteria = criteria,
                            isStoreHistory = paginated,
                            historyDefaultsKey = history
                        )
                    }, 0)
                }
            }
            AppUtils.setSwipeRefreshDistance(this)
        }
    }

    private fun setupRecyclerView() {
        // Dropping the cache makes the footer inflate against the current binding's recycler view.
        listFooterViewCache = null
        recyclerView = binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = estateListAdapter.apply {
                setFooterView(listFooterView)
            }
            // Without an animator, rows change in place as pages are added.
            itemAnimator = null
        }
        // The base class receives the same footer view that the adapter shows.
        super.footerView = listFooterView
    }

    fun setSortButtonTextColor(color: Int) {
        binding.btnSort.setTextColor(color)
    }

    /**
     * Called after a successful load, whether it was a reload or a next page.
     */
    override fun didBaseTableViewSuccess(done: Boolean) {
        Log.i("EstateListTableVC", "didBaseTableViewSuccess estate list - done")
        if (isAdded) {
            listFooterView?.let { itemView ->
                if (items.size > 0) {
                    with(itemView) {
                        findViewById<TextView>(R.id.footerNoMoreData).apply {
                            visibility = View.VISIBLE
                            text = String.format(
                                resources.getString(R.string.list_no_more_data),
                                resources.getString(dataName)
                            )
                        }
                        findViewById<ProgressBar>(R.id.footerProgressBar).apply {
                            visibility = View.GONE
                        }
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                }
            }
            // Only a reload or refresh jumps back to the first row; appended pages keep the scroll
            // position.
            if (reloading) {
                binding.recyclerView.scrollToPosition(0)
            }

            // The first successful load sets paginated, so later requests pass isStoreHistory as
            // true.
            if (!initialLoadDone) {
                paginated = true
                initialLoadDone = true
            }
        }
    }

    /**
     * Left empty: this fragment does not use the data, total count or extra data passed here.
     */
    override fun didRecieveDataUpdateWithOther(
        data: List<Any>?,
        grantTotalCount: String?,
        otherData: Any?
    ) {
    }

    companion object
}
