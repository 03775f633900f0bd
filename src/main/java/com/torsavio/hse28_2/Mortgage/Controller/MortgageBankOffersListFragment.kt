/*
 * Shows mortgage bank offers in a paged RecyclerView whose data comes from a MortgageDataModel.
 * onCreateView hands the data model, the adapter, the item list and this fragment (as delegate) to
 * the inherited table-controller state before the base onCreateView runs. onViewCreated then wires
 * the view references, builds the list with a cached footer, and installs the scroll and
 * pull-to-refresh listeners. Scrolling down near the end requests the next page, and
 * pull-to-refresh clears the items and requests from scratch. didBaseTableViewSuccess then updates
 * the footer, scrolls to the top after a reload, forwards a Menu to the delegate and hides the
 * loading layout.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.adapter.EstateListAdapter
import com.torsavio.hse28_2.Mortgage.Model.MortgageDataModel
import app.menu.Menu
import hk.com.squarefoot.app.R
import app.binding.MortgageBankOffersListBinding
import app.listing2.BaseTableViewController
import adapter.ListFooterAdapter
import app.plan2.Item

class MortgageBankOffersListFragment : BaseTableViewController(), BaseTableViewControllerDelegate, Base_DataModelDelegate {

    companion object

    private var _binding: MortgageBankOffersListBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding, so every setup step must run after
     * inflation.
     */
    private val binding get() = _binding!!
    private val adapter2 by lazy { ListFooterAdapter(this) }
    private var footerView2Cache: View? = null
    /**
     * Inflated once with the recycler view as layout parent but not attached, then reused from the
     * cache until setupRecyclerView clears it.
     */
    private val footerView2: View
        get() = footerView2Cache
            ?: LayoutInflater.from(context).inflate(R.layout.list_footer, binding.recyclerView, false)
                .also { footerView2Cache = it }
    /**
     * Lazy, so requireContext is only called on first use, which happens in onCreateView once the
     * fragment is attached.
     */
    private val dataModel3 by lazy { MortgageDataModel(requireContext()) }
    /**
     * The same ArrayList instance is given to the base as items, so clearing items on refresh
     * empties this list too.
     */
    private var items2: List<Item> = ArrayList()
    private var firstVisiblePosition = 0
    private var recyclerView: RecyclerView? = null
    private var delegate2: MortgageBankOffersListViewControllerDelegate? = null

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * Acts only when the installed adapter is an EstateListAdapter; any other adapter makes the
     * safe cast null and the call is skipped.
     */
    private fun updateHeaderVisibility(isShowHeader: Boolean) {
        Log.i("EstateListTableVC", "isShowHeader - $isShowHeader")
        val adapter = recyclerView?.adapter as? EstateListAdapter
        adapter?.setup(isShowHeader, otherData)
    }
    private fun setupRecyclerView() {
        // Clearing the cache makes a newly created view get a fresh footer instead of one inflated
        // for an earlier recycler view.
        footerView2Cache = null
        recyclerView = binding.recyclerView
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = adapter2.apply {
                setFooter(footerView2)
                setShowFooter(true)
            }
            itemAnimator = null
        }
        // The same footer is also published to the inherited footerView field.
        with(footerView2) {
            setBackgroundColor(context.getColor(R.color.color_LightWhiteBlue))
            footerView = this
        }


    }

    fun setupListeners() {

        // These counters are captured by the scroll listener and overwritten on every downward
        // scroll.
        var pastVisibleItems = 0
        var visibleItemCount = 0
        var itemCount = 0
        var firstVisibleItemPosition = 0

        AppUtils.applyButtonStyle(binding.btnTop, 12)
        binding.btnTop.setOnClickListener {
            binding.btnTop.visibility = View.GONE
            binding.recyclerView.scrollToPosition(0)
        }
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // At the very top with the first item visible, the back-to-top button is hidden
                // again.
                if (!recyclerView.canScrollVertically(-1)) { // -1 checks upwards
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else {
                    if (dy < 0) {
                        // Scrolling up
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                    } else if (dy > 0) {
                        // Scrolling Down
                        visibleItemCount = layoutManager.childCount
                        itemCount = layoutManager.itemCount
                        pastVisibleItems = layoutManager.findLastVisibleItemPosition()
                        firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                        firstVisiblePosition = firstVisibleItemPosition
                        // A page is requested only when more data is expected, no refresh is
                        // running and the next page value is neither empty nor "null".
                        if (hasMore) {
                            if (!binding.swipeRefreshLayout.isRefreshing) {
                                // an empty or "null" next page means there is nothing more to load
                                if (dataModel.nextPage != ""
                                    && dataModel.nextPage != "null"
                                ) {
                                    // Loads when the visible count plus the last visible index
                                    // reaches the last eighth of the list: with 80 items the
                                    // threshold is 80 - 10 = 70, so 8 visible and last index 62
                                    // triggers it. Integer division makes the margin 0 below 8
                                    // items.
                                    if (visibleItemCount + pastVisibleItems >= itemCount - (itemCount / 8)) {
                                        val footerView = footerView2
                                        footerView.findViewById<TextView>(R.id.footerNoMoreData).visibility =
                                            View.GONE
                                        footerView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                                            View.VISIBLE
                                        // Clearing hasMore and disabling refresh keep further
                                        // scroll events from firing a second request while this
                                        // page loads.
                                        hasMore = false
                                        binding.swipeRefreshLayout.isEnabled = false
                                        // reloading false tells the data model to append rather
                                        // than replace.
                                        reloading = false
                                        dataModel.requestData(reloading, criteria, paginated, history)
                                    }
                                }
                            }
                        }

                        // Any scroll past the first item shows the back-to-top button.
                        if (firstVisibleItemPosition > 0) {
                            binding.btnTop.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
        // refresh layout
        binding.swipeRefreshLayout.apply {
            setColorSchemeResources(R.color.color_green)
            setOnRefreshListener {
                // The body runs only while the layout reports a refresh in progress.
                if (this.isRefreshing) {
                    showLoadingIndicator()

                    // clear the data , avoid issue of the data mixing
                    items.clear()
                    // clear the data in the adapter , avoid issue of unknown exception
                    binding.recyclerView.adapter?.apply { notifyDataSetChanged() }
                    // Posting with zero delay defers the request until after the current
                    // main-thread message, so the cleared list is shown first.
                    Handler(Looper.getMainLooper()).postDelayed({
                        reloading = true
                        dataModel.requestData(reloading, criteria, paginated, history)
                    }, 0)
                }
            }
            AppUtils.setupRefreshLayout(this)
        }
    }

    fun showLoadingIndicator(){
        loadingLayout?.let { AppUtils.setLoadingVisible(it, true) }
    }
    fun setDelegate(delegate: MortgageBankOffersListViewControllerDelegate?) {
        delegate2 = delegate
    }
    override fun didBaseTableViewSuccess(done: Boolean) {
        Log.i("propertyList", "didBaseTableViewSuccess property list - done")
        // The callback can arrive after the fragment is detached, when resources and binding are
        // unusable.
        if (isAdded) {
            val footerView = footerView2

            // With items loaded the footer shows the no-more-data message formatted with the data
            // name and hides the spinner; with none the message is hidden.
            if (items.size > 0) {
                footerView.findViewById<TextView>(R.id.footerNoMoreData).apply {
                    visibility = View.VISIBLE
                    val msg = resources.getString(R.string.list_no_more_data)
                    val dataName = resources.getString(dataName)
                    text = String.format(msg, dataName)
                }
                footerView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                    View.GONE
            } else {
                footerView.findViewById<TextView>(R.id.footerNoMoreData).visibility =
                    View.GONE
            }

            // scroll to top if first loading
            if (reloading) {
                // reloading is true only on the pull-to-refresh path, so appended pages keep their
                // scroll position.
                binding.recyclerView.scrollToPosition(0)
            }
            extraData?.let { extraData ->
                if (extraData is Menu) {
                    // Only an extra payload of type Menu is forwarded, and only if a delegate was
                    // set.
                    delegate2?.didLoadMenu(extraData)
                }
            }
            displayCount = true
            loadingLayout?.let { AppUtils.setLoadingVisible(it, false) }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Absent the key, getBoolean yields false.
            displayCount = it.getBoolean("isDisplayCount")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
            // These must be set before super.onCreateView so the base controller sees this model,
            // adapter and list.
            dataQuantifier = R.string.estate_dataQuantifier
            dataName = R.string.mortgage_bank_offer
            delegate = this
            dataModel = dataModel3
            // The cast works because items2 holds a mutable ArrayList.
            items = items2 as MutableList<Any>
            adapter = adapter2
        super.onCreateView(inflater,container,savedInstanceState)
        _binding = MortgageBankOffersListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialize necessary references
        refreshLayout = binding.swipeRefreshLayout
        emptyLabel = binding.tvDataNotFound
        progressBar = binding.progressBar
        progressBar?.apply { visibility = View.VISIBLE }

        loadingLayout?.let { AppUtils.setLoadingVisible(it, true) }

        // Observe hasDistricts
        hasDistricts.observe(viewLifecycleOwner)
        { isShowHeader ->
            updateHeaderVisibility(isShowHeader)
        }

        setupRecyclerView()
        setupListeners()
    }

}
