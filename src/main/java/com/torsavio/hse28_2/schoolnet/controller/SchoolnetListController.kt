/*
 * Shows a paginated list of SchoolNet items in a RecyclerView. onCreateView wires a
 * SchoolnetListDataModel and a SchoolnetAdapter into the fields inherited from
 * BaseTableViewController, and onViewCreated hands over the refresh layout, empty label and
 * progress bar, then sets up the list, its footer and the listeners. Scrolling down near the end
 * requests the next page, and pull-to-refresh clears the items and requests a refresh. When a
 * request finishes, the didBaseTableViewSuccess callback updates the footer, scrolls back to the
 * top after a reload and shows any pending result-count toast.
 */
package com.torsavio.hse28_2.schoolnet.controller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import app.listing2.ListRequestState
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28.schoolnet.adapter.SchoolnetAdapter
import com.torsavio.hse28_2.schoolnet.model.SchoolnetListDataModel

import app.binding.SchoolnetListBinding
import app.school.SchoolNet
import app.listing2.BaseTableViewController

import hk.com.squarefoot.app.R

class SchoolnetListController : BaseTableViewController(), Base_DataModelDelegate, BaseTableViewControllerDelegate {

    val tag4: String = "SchoolnetListVC"
    private var _binding: SchoolnetListBinding? = null
    internal var dataModel2: SchoolnetListDataModel? = null
    var adapter2: SchoolnetAdapter? = null
    /**
     * Backing list for the rows; onCreateView also assigns it to the inherited items field, so
     * clearing items empties this same list.
     */
    val dataItems: MutableList<SchoolNet> = mutableListOf()
    private var recyclerView: RecyclerView? = null
    /**
     * Set by a refresh, or by showResultCount when no total is known yet; didBaseTableViewSuccess
     * reads it and resets it once.
     */
    var pendingCountToast = false

    override fun didRecieveDataUpdateWithOther(data: List<Any>?, grantTotalCount: String?, otherData: Any?) {
        // Not used for schoolnet listing
    }



    fun getRecyclerView(): RecyclerView? = recyclerView

    /**
     * Inflated on first access with binding.rvList as the layout parent, so the first access must
     * come after _binding is set, as it does in setupRecyclerView.
     */
    private val footerView2: View by lazy { inflateFooter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Initialize the DataModel with required parameters
        dataModel2 = SchoolnetListDataModel(requireContext())
        dataModel2!!.delegate = this
        // Initialize the adapter
        adapter2 = SchoolnetAdapter(requireContext(), this)
        // The same adapter instance is also stored in the inherited adapter field.
        adapter = adapter2

        dataModel = dataModel2 as ListRequestState



        dataModel.delegate = this
        delegate = this
        // Unchecked cast that makes items the same list object as dataItems rather than a copy.
        items = dataItems as MutableList<Any>
        dataQuantifier = R.string.syroLio_dataQuantifier
        dataName = R.string.schoolnet_dataName

        // Every field above is set before the parent's onCreateView runs; its returned view is
        // ignored and this fragment's own binding root is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = SchoolnetListBinding.inflate(inflater, container, false)


        return binding.root
    }

    /**
     * Throws if read before onCreateView or after onDestroyView, while _binding is null.
     */
    val binding: SchoolnetListBinding
        get() = _binding!!

    override fun onDestroy() {
        removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Detaches the adapter and drops view references before the binding is released.
        binding.rvList.setAdapter(null)
        refreshLayout = null
        _binding = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned here rather than in onCreateView because these views are read from the binding,
        // after the parent's onViewCreated has run.
        refreshLayout = binding.swipeRefreshLayout
        emptyLabel = binding.tvDataNotFound
        progressBar = binding.progressBar
        progressBar?.visibility = View.VISIBLE



        setupRecyclerView()
        setupListeners()
    }

    private fun setupRecyclerView() {
        recyclerView = binding.rvList
        binding.rvList.apply {
            val mLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            layoutManager = mLayoutManager
            setHasFixedSize(true)
            // The footer is registered with the adapter before the adapter is attached to the
            // list.
            adapter2?.setFooterView(footerView2)

            adapter = adapter2

            itemAnimator = null
        }

        // The inherited footerView field points at the same lazily inflated footer.
        footerView = footerView2
    }

    private fun setupListeners() {
        binding.btnTop.setOnClickListener { scrollToTop(it) }

        binding.rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Clear focus and hide keyboard on scroll
                if (dy != 0) {
                    requireView().clearFocus()
                    hideKeyboardForFragment(this@SchoolnetListController)
                }

                // Check if reached top
                if (!recyclerView.canScrollVertically(-1)) {
                    val firstVisibleItemPosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (firstVisibleItemPosition == 0) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy < 0) {
                    val firstVisibleItemPosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (firstVisibleItemPosition < 2) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy > 0) {
                    // Pagination runs only on downward scrolls and needs a layout manager, which
                    // the !! operators assume is set.
                    val visibleItemCount = recyclerView.layoutManager?.childCount!!
                    val totalItemCount = recyclerView.layoutManager?.itemCount!!
                    val firstVisibleItemPosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val firstCompletelyVisibleItemPosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    // Load more data when reaching the end
                    if (hasMore && (dataModel.nextPage != "" && dataModel.nextPage != "null")) {
                        // Loads once the last visible row reaches the final eighth of the list.
                        // With 100 items the threshold is 100 - 100/8 = 88 (integer division), so
                        // 10 visible rows starting at position 78 give 88 >= 88 and a request is
                        // made.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - totalItemCount / 8) {
                            footerView2.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                            footerView2.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.VISIBLE
                            // Clearing hasMore stops further scroll events from sending duplicate
                            // requests while this one is pending; reloading false marks the
                            // request as a next-page fetch rather than a refresh.
                            hasMore = false
                            reloading = false
                            dataModel.requestData(
                                isRefresh = reloading,
                                criteria = criteria,
                                isStoreHistory = paginated,
                                historyDefaultsKey = history)
                        }
                    }

                    // Show top button when scrolled
                    if (firstCompletelyVisibleItemPosition > 1) {
                        binding.btnTop.visibility = View.VISIBLE
                    }
                }
            }
        })


        // Only wired if refreshLayout was set in onViewCreated.
        refreshLayout?.let { swipeRefresh ->
            setSwipeRefreshDistance(swipeRefresh)
            swipeRefresh.setColorSchemeResources(R.color.color_green)
            swipeRefresh.setOnRefreshListener { onRefresh(swipeRefresh) }
        }
    }

    companion object {
        fun SchoolnetListController.scrollToTop(view: View) {
            binding.rvList.scrollToPosition(0)
        }

        fun SchoolnetListController.onRefresh(swipeRefresh: SwipeRefreshLayout) {
            // Acts only while the spinner is showing. It clears the rows and the UI, then queues
            // reloadData as a later main-thread message with zero delay instead of calling it
            // directly.
            if (swipeRefresh.isRefreshing) {
                pendingCountToast = true
                items.clear()
                val adapter = binding.rvList.adapter
                adapter?.notifyDataSetChanged() // Remove items from UI

                Handler(Looper.getMainLooper()).postDelayed({
                    reloadData()
                }, 0)
            }
        }

        fun SchoolnetListController.reloadData() {
            // Reset data status and trigger the fetch
            reloading = true
            dataModel.requestData(
                isRefresh = reloading,
                criteria = criteria,
                isStoreHistory = paginated,
                historyDefaultsKey = history)
        }

        fun SchoolnetListController.inflateFooter(): View {
            return LayoutInflater.from(requireContext()).inflate(
                R.layout.list_footer, binding.rvList, false
            )
        }
    }

    /**
     * Shows the total only when grantTotalCount parses to a nonzero number. If the count is null
     * the toast is deferred through pendingCountToast; a value of "0" or non-numeric text shows
     * nothing and defers nothing.
     */
    fun showResultCount() {
        if (grantTotalCount != null) {
            grantTotalCount?.let { count ->
                count.stringToIntOrNull()?.let { intCount ->
                    if (intCount != 0) {
                        val total_count = String.format(
                            resources.getString(R.string.list_data_count), formatCount(intCount.toString()), "", resources.getString(dataName)
                        )
                        Toast.makeText(requireContext(), total_count, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else {
            pendingCountToast = true
        }
    }

    /**
     * Delegate callback for a finished request; its body does nothing unless the fragment is still
     * attached.
     */
    override fun didBaseTableViewSuccess(done: Boolean) {
        println("${tag4} -------------------------------------------------------- done:$done")

        if (isAdded()) {
            // Handle footer display
            val fragmentFooterView = footerView2
            // The footer is only updated when there are rows, so an empty result leaves it
            // unchanged.
            if (fragmentFooterView != null && items.size > 0) {
                val txtNoMoreData: TextView = fragmentFooterView.findViewById(R.id.footerNoMoreData)
                // "No more data" appears only when loading is done and hasMore is false; the
                // load-more spinner is hidden in every case.
                txtNoMoreData.visibility = if (done && !hasMore) View.VISIBLE else View.GONE
                txtNoMoreData.text = String.format(txtNoMoreData.resources.getString(R.string.list_no_more_data).toString(), txtNoMoreData.resources.getString(
                    dataName))
                val progressLoadMoreData: ProgressBar = fragmentFooterView.findViewById(R.id.footerProgressBar)
                progressLoadMoreData.visibility = View.GONE
            }


            // Handle reloading
            if (reloading) {
                binding.rvList.scrollToPosition(0)
            }
            if (pendingCountToast) {
                // The flag is cleared before the count is checked, so a null, zero or unparsable
                // total drops the toast instead of retrying it later.
                pendingCountToast = false
                // Show toast if there's a result count
                grantTotalCount?.let { count ->
                    count.stringToIntOrNull()?.let { intCount ->
                        if (intCount != 0) {
                            if (isAdded()) {

                                val total_count = String.format(
                                    resources.getString(R.string.list_data_count), formatCount(intCount.toString()), "", resources.getString(dataName)
                                )
                                Toast.makeText(requireContext(), total_count, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }
    }
}
