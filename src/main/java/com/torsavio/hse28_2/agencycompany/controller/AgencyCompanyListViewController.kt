/*
 * Fragment that shows a paged list of AgencyCompany rows in a RecyclerView. It builds its own data
 * model and adapter and places them in the inherited table base before the base's onCreateView
 * runs. onViewCreated then gives the base the swipe layout, empty label and progress bar from the
 * binding, and sets up the list and listeners. Scrolling down near the end requests the next page
 * through the shared dataModel, and pull-to-refresh clears the items and asks for a reload. When
 * the base reports success, didBaseTableViewSuccess updates the footer, the adapter's count and
 * buy/rent mode, and scrolls to the top after a reload.
 */
package com.torsavio.hse28_2.agencycompany.controller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.AgencyCompanyListBinding
import app.listing.model.AgencyCompany
import app.listing2.BaseTableViewController
import com.torsavio.hse28_2.agencycompany.model.AgencyCompanyListDataModel
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import app.listing2.ListRequestState
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.AppUtils
import dd.AgencyCompanyListAdapter
import hk.com.squarefoot.app.R

class AgencyCompanyListViewController : BaseTableViewController(),
    Base_DataModelDelegate, BaseTableViewControllerDelegate {
    private val TAG2 = "AgencyCompanyListVC"
    /**
     * Non-null only between onCreateView and onDestroyView, and binding throws outside that
     * window, so late callbacks must check _binding first, as didBaseTableViewSuccess does.
     */
    private var _binding: AgencyCompanyListBinding? = null
    private val binding: AgencyCompanyListBinding
        get() = _binding!!
    /**
     * Concrete model, also stored in the inherited dataModel; both its own delegate and the
     * ListRequestState delegate point back to this fragment.
     */
    private var dataModel4: AgencyCompanyListDataModel? = null
    private var adapter3: AgencyCompanyListAdapter? = null

    /**
     * The cast hands the base this same list object, so clearing items on refresh also empties
     * menuItems.
     */
    private val menuItems = mutableListOf<AgencyCompany>()
    var recyclerView: RecyclerView? = null
        private set

    /**
     * Lazy because inflating needs the context and binding; the first use is in setupRecyclerView,
     * and attachToRoot false takes layout params from the RecyclerView without adding the view to
     * it.
     */
    private val footerView3: View by lazy {
        LayoutInflater.from(requireContext()).inflate(
            R.layout.list_footer, this.binding.recyclerView, false
        )
    }

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Fills in the base class's adapter, model, delegate and item list before
        // super.onCreateView is called.
        this.dataModel4 = AgencyCompanyListDataModel(this.requireContext())
        this.dataModel4?.delegate = this

        this.adapter3 = AgencyCompanyListAdapter(this.requireContext(), this)
        this.adapter = this.adapter3
        this.dataModel = this.dataModel4 as ListRequestState
        this.dataModel.delegate = this
        this.delegate = this
        this.items = this.menuItems as MutableList<Any>

        // String resources; dataName also fills the footer's no-more-data text.
        this.dataQuantifier  = R.string.syroLio_dataQuantifier
        this.dataName        = R.string.agency_company_dataName

        super.onCreateView(inflater, container, savedInstanceState)

        // The base's onCreateView result is discarded and this binding's root becomes the fragment
        // view.
        this._binding = AgencyCompanyListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        AppUtils.releaseFragment(this, this.id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The adapter and refreshLayout are dropped before _binding is nulled, so the fragment
        // holds no references into the destroyed view tree.
        binding.recyclerView.adapter = null
        this.refreshLayout = null
        this._binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before setupListeners, which attaches the refresh listener only when
        // refreshLayout is non-null.
        this.refreshLayout = this.binding.swipeRefresh
        this.emptyLabel  = this.binding.dataNotFoundText
        this.progressBar = this.binding.progressBar

        this.progressBar?.visibility = View.VISIBLE

        setupRecyclerView()
        setupListeners()
    }

    private fun setupListeners() {
        // TopButton: scroll to top
        binding.topButton.setOnClickListener { v ->
            this.binding.recyclerView.scrollToPosition(0)
        }

        // Observe scroll and visibility of TopButton
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                var visiblePos: Int
                var totalCount: Int
                var visibleCount: Int
                var firstVisible: Int

                // Any vertical movement clears focus and hides the keyboard.
                if (dy.toInt() != 0) {
                    requireView().clearFocus()
                    AppUtils.hideKeyboard(this@AgencyCompanyListViewController)
                }

                // At the very top the button hides only if the first visible position is 0.
                if (!recyclerView.canScrollVertically(-1)) {
                    visiblePos = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (visiblePos == 0) {
                        binding.topButton.visibility = View.GONE
                    }
                } else {
                    if (dy < 0) {
                        val sp = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        // When scrolling up, the button hides once position 0 or 1 is first
                        // visible.
                        if (sp < 2) {
                            binding.topButton.visibility = View.GONE
                        }
                    } else if (dy > 0) {
                        val lm = recyclerView.layoutManager as LinearLayoutManager
                        // The names are swapped: totalCount holds the attached child count and
                        // visibleCount holds the adapter's total item count.
                        totalCount = recyclerView.layoutManager?.childCount!!
                        visibleCount = recyclerView.layoutManager?.getItemCount()!!
                        visiblePos = lm.findLastVisibleItemPosition()
                        firstVisible = lm.findFirstVisibleItemPosition()

                        if (hasMore) {
                            // A next page must exist; both an empty string and the literal text
                            // "null" count as none.
                            if (dataModel.nextPage != "" && dataModel.nextPage != "null") {
                                // Load the next page shortly before the end of the list is reached
                                val prefetchOffset = visibleCount / 8
                                if (totalCount + visiblePos >= visibleCount - prefetchOffset) {
                                    footerView3.findViewById<View>(R.id.footerNoMoreData).visibility =
                                        View.GONE
                                    footerView3.findViewById<View>(R.id.footerProgressBar).visibility =
                                        View.VISIBLE

                                    // Clearing hasMore keeps later scroll events from firing a
                                    // second request for the same page, and reloading false marks
                                    // the request as an append rather than a reload.
                                    hasMore = false
                                    reloading = false
                                    dataModel.requestData(
                                        reloading,
                                        criteria,
                                        paginated,
                                        history
                                    )
                                }
                            }
                        }
                        // Shown only while scrolling down, once the first visible position is past
                        // 1.
                        if (firstVisible > 1) {
                            binding.topButton.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        // Swipe-to-refresh
        this.refreshLayout?.let { layout ->
            AppUtils.styleSwipeRefreshLayout(layout)
            layout.setColorSchemeResources(R.color.color_green)
            layout.setOnRefreshListener {
                // Items are cleared at once, and the request is posted with zero delay so it runs
                // after this callback returns; reloading true makes the success handler scroll to
                // the top.
                if (layout.isRefreshing) {
                    this@AgencyCompanyListViewController.items.clear()
                    Handler(Looper.getMainLooper()).postDelayed({
                        this@AgencyCompanyListViewController.reloading = true
                        this@AgencyCompanyListViewController.dataModel.requestData(
                            this@AgencyCompanyListViewController.reloading,
                            this@AgencyCompanyListViewController.criteria,
                            this@AgencyCompanyListViewController.paginated,
                            this@AgencyCompanyListViewController.history
                        )
                    }, 0L)
                }
            }
        }
    }

    private fun setupRecyclerView() {
        this.recyclerView = binding.recyclerView
        binding.recyclerView.apply {
            layoutManager = CustomLinearLayoutManager(requireContext())
            // itemAnimator null below turns off change animations when rows update.
            setHasFixedSize(true)
            adapter = this@AgencyCompanyListViewController.adapter3?.apply {
                setFooterView(footerView3)
            }
            itemAnimator = null
        }
        // The base also receives the same footer instance.
        footerView = footerView3
    }

    fun clearAdapterFilter() {
        // Checks _binding through safe calls, so it does nothing once the view is gone, and
        // otherwise blanks the adapter's count text.
        if (this._binding?.recyclerView?.adapter is AgencyCompanyListAdapter) {
            val adapter = (this.binding.recyclerView.adapter as? AgencyCompanyListAdapter)
            adapter?.setCountText("")
        }
    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        println("$TAG2 -------------------------------------------------------- done:$done")
        // Results can arrive after the view is destroyed or the fragment is detached, so both must
        // still be present.
        if (this@AgencyCompanyListViewController.isAdded && this@AgencyCompanyListViewController._binding != null) {
            // Footer shows the "no more data" text once items are loaded
            footerView3.apply {
                // With no items the footer keeps its current state.
                if (this@AgencyCompanyListViewController.items.size > 0){
                    findViewById<TextView>(R.id.footerNoMoreData).apply {
                        visibility = View.VISIBLE
                        // Fills the list_no_more_data format with the dataName string.
                        text = String.format(
                            this.resources.getString(R.string.list_no_more_data), this.resources.getString(
                                this@AgencyCompanyListViewController.dataName
                            ))
                    }
                    findViewById<View>(R.id.footerProgressBar).visibility =
                        View.GONE
                }
            }

            // Adapter updates
            (this@AgencyCompanyListViewController.binding.recyclerView.adapter as? AgencyCompanyListAdapter)?.apply {
                setCountText(this@AgencyCompanyListViewController.grantTotalCount)
                // Takes the value of the "menu_agentcompany_buyrent" criterion and falls back to
                // "BUY" when criteria is null or has no such key.
                setBuyRent(this@AgencyCompanyListViewController.criteria?.find { it.first == "menu_agentcompany_buyrent" }?.second ?: "BUY")
            }
            // Only reloads jump back to the top; appended pages keep the scroll position.
            if (this@AgencyCompanyListViewController.reloading) {
                this@AgencyCompanyListViewController.binding.recyclerView.scrollToPosition(0)
            }
        }
    }

    override fun didRecieveDataUpdateWithOther(
        data: List<Any>?,
        grantTotalCount: String?,
        otherData: Any?
    ) {
    }
}
