/*
 * Shows a paged, pull-to-refresh list of agreements by configuring the base table controller with
 * an agreement data model, a shared item list and an adapter that carries a footer. onCreateView
 * must run first, because it fills the base fields and the binding that onViewCreated then wires
 * into the swipe layout, progress bar, recycler view and listeners. The scroll listener asks the
 * data model for the next page once the user nears the end. Swipe refresh clears the list and
 * reloads from the start, and didBaseTableViewSuccess then updates the footer. Other screens
 * report back through fragment results that update, remove or reload agreements, and the shared
 * position field carries the row to change into didRequestDataWithId.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import android.annotation.SuppressLint
import android.os.Bundle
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

import app.adapter.AgreementListAdapter
import app.agreement.AgreementListItem
import app.agreement.ContractSubTerm
import app.agreement.ItemList
import app.agreement.SignPass
import app.binding.BasicListBinding2
import app.listing2.BaseTableViewController2
import app.search.AppNavigation

import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementActionDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementActionDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementDataModel

import hk.com.squarefoot.app.R

/**
 * Acts as its own table delegate and as the action data model's delegate, so load results and
 * single-agreement refetches both come back to this class.
 */
class AgreementListFragment : BaseTableViewController2(), Base_TableViewControllerDelegate,
    Base_DataModelDelegate, AgreementActionDataModelDelegate {
    /**
     * Copied from the arguments bundle in onCreate; both stay null when the fragment has no
     * arguments.
     */
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Replaces the adapter row at the position stored by the updateAgreementItem result; after
     * onDestroyView the adapter is null, so the safe cast yields null and nothing happens.
     */
    override fun didRequestDataWithId(agreement: AgreementListItem?) {
        recyclerView?.let {
            (it.adapter as AgreementListAdapter?)?.updateItem(agreement, position)
        }
    }

    /**
     * Token, sub-term and submit callbacks cause no change in this list, so their bodies are
     * empty.
     */
    override fun didRequestDataWithToken(agreement: AgreementListItem?, signPass: SignPass?) {

    }

    override fun didRequestSubTermWithId(subTerm: List<ContractSubTerm>?) {
    }

    override fun didAgreementActionSubmit(
        tag: AgreementActionDataModel.TAG,
        agreementId: String,
        termId: String,
        msg: String?
    ) {
    }


    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment AgreementListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            AgreementListFragment().apply {
                // Both keys are written here, and onCreate reads them back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }

        /**
         * These factories call requireContext, so they may only run while the fragment is
         * attached; otherwise they throw.
         */
        private fun createAgreementDataModel(fragment: AgreementListFragment): AgreementDataModel {
            return AgreementDataModel(fragment.requireContext())
        }

        private fun createAgreementActionDataModel(fragment: AgreementListFragment): AgreementActionDataModel {
            return AgreementActionDataModel(fragment.requireContext())
        }

        /**
         * Inflated against the recycler view only for its layout parameters; attachToRoot is
         * false, so the footer is added later through addFooterView. The binding must already
         * exist.
         */
        private fun createFooterView(fragment: AgreementListFragment) =
            LayoutInflater.from(fragment.context).inflate(
                R.layout.furniture_footer,
                fragment.binding.recyclerView,
                false
            )

        private fun createAgreementAdapter(fragment: AgreementListFragment) =
            AgreementListAdapter(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // dataNameRes is later formatted into the footer's no-more-data label in
        // didBaseTableViewSuccess.
        dataNameRes = R.string.member_agreement
        dataQuantifierRes = R.string.property_dataQuantifier
        tableDelegate = this
        // Reading agreementDataModel here creates it lazily; requireContext succeeds because
        // onCreateView runs only while attached.
        dataModel = agreementDataModel
        // items and agreements are the same list object, because a cast does not copy it, so
        // clearing items also empties agreements.
        items = agreements as MutableList<Any>
        viewModel = viewModel8
        requestCode = R.id.AgreementDetail
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_agreement_list_view_controller,
            container,
            false
        )
        // The binding is set here because onViewCreated and the footer factory both read it;
        // reading it earlier throws for an uninitialised lateinit.
        return binding.root
    }


    override fun didBaseTableViewSuccess(done: Boolean) {

        Log.i("propertyList", "didBaseTableViewSuccess property list - done")
        // Fragment resources need an attached context, so a load that finishes after detach skips
        // the footer update.
        if (isAdded) {
            val footerView = footerView19
            // With rows present, the footer becomes a no-more-data label built from dataNameRes
            // and the spinner hides; with no rows, only the label is hidden.
            if (items.size > 0) {
                footerView.findViewById<TextView>(R.id.footerNoMoreData).run {
                    visibility = View.VISIBLE
                    text =
                        String.format(resources.getString(R.string.list_no_more_data), resources.getString(dataNameRes))
                }
                footerView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
            } else {
                footerView.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
            }
            // After a refresh the list jumps back to its first row.
            if (isRefreshing) binding.recyclerView.scrollToPosition(0)
        }
    }

    fun scrollListToTop(view: View?) {
        binding.recyclerView.scrollToPosition(0)
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementActionDataModel.TAG?
    ) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is a lazy field that lives as long as the fragment, while the view is
        // recreated; detaching it drops the destroyed RecyclerView's hold on it.
        recyclerView?.adapter = null
    }

    /**
     * Set in setupRecyclerView; it still points to the old view after onDestroyView, with only the
     * adapter cleared.
     */
    @JvmField
    var recyclerView: RecyclerView? = null
    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)
        super.onDestroy()
    }

    /**
     * The backing list shared with the base class through items.
     */
    private var agreements: MutableList<ItemList> = mutableListOf<ItemList>()
    private lateinit var binding: BasicListBinding2

    /**
     * Scoped to this fragment, so it survives view recreation.
     */
    private val viewModel8: BasicViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = binding.swipeRefresh
        emptyMessageView = binding.emptyText
        progressBar = binding.progressBar
        progressBar?.visibility = View.VISIBLE
        bindViewModel()
        // Set before any fetch so that action-model callbacks reach this fragment.
        agreementActionDataModel.delegate = this
        // Must run before setupListeners, which attaches the scroll listener only when
        // recyclerView is non-null.
        setupRecyclerView()

        setupListeners()
        AppUtils.listenFragmentResult(this, "updateAgreementItem") { key: String, result: Bundle ->
            val status = result.getBoolean("status")
            // getInt yields 0 when the key is missing, so position is never null after this line;
            // the value is kept for didRequestDataWithId.
            position = result.getInt("position")
            val id = result.getString("agreementID")
            if (status) {
                if (position != null && id != null) {
                    // Refetches the single agreement by id; the result arrives through
                    // didRequestDataWithId.
                    agreementActionDataModel.fetchAgreementList(id)
                }
                Log.i("AgreementListVC", "setFragmentResultListener didSubmit - done")
            }
        }
        AppUtils.listenFragmentResult(this, "deleteAgreementItem") { key: String, result: Bundle ->
            val status = result.getBoolean("status")
            position = result.getInt("position")
            val id = result.getString("agreementID")
            if (status) {
                if (position != null && id != null) {
                    // Removes one row below the reported position: for example, position 3 removes
                    // adapter index 2.
                    val position = position ?:0
                    (recyclerView?.adapter as? AgreementListAdapter)?.removeItem(position - 1)
                }


            }
        }

        // Unlike swipe refresh, this reload clears items without notifying the adapter, and then
        // requests the first page.
        AppUtils.listenFragmentResult(this, "refreshAgreementList") { key: String, result: Bundle ->
                items.clear()
                isRefreshing = true
                dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
                Log.i("AgreementListVC", "setFragmentResultListener didSubmit - done")
        }
    }


    /**
     * Inflated once on first use and reused; setupRecyclerView adds it to the adapter and also
     * hands it to the base footerView.
     */
    private val footerView19: View by lazy { createFooterView(this) }
    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        recyclerView = binding.recyclerView
        recyclerView?.let { rv ->
            rv.setHasFixedSize(true)
            rv.layoutManager = LinearLayoutManager(requireContext()).apply {
                isAutoMeasureEnabled = true
                initialPrefetchItemCount = 4
            }
            rv.adapter = agreementAdapter.apply {
                addFooterView(footerView19)
                // Item animations are off, so updateItem and removeItem change rows without
                // animating them.
                rv.itemAnimator = null
            }
            footerView = footerView19
        }
    }

    private fun setupListeners() {
        binding.actionButton.setOnClickListener({ view: View -> scrollListToTop(view) })

        recyclerView?.let { rv ->
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // At the very top, the scroll-to-top button hides.
                    if (!recyclerView.canScrollVertically(-1)) {
                        if (layoutManager.findFirstVisibleItemPosition() == 0) {
                            binding.actionButton.visibility = View.GONE
                        }
                    } else if (dy < 0) {
                        // While scrolling up, the button hides once the first visible row is 0 or
                        // 1.
                        if (layoutManager.findFirstVisibleItemPosition() < 2) {
                            binding.actionButton.visibility = View.GONE
                        }
                    } else if (dy > 0) {

                        // Load more data when the user reaches the end of the list
                        val visibleItemCount: Int = layoutManager.childCount
                        val totalItemCount: Int = layoutManager.getItemCount()
                        val pastVisibleItems: Int = layoutManager.findFirstVisibleItemPosition()
                        val hs = layoutManager.findFirstVisibleItemPosition()
                        if (hasMoreData) {
                            if (!binding.swipeRefresh.isRefreshing) {
                                val nextPage = dataModel.nextPage
                                // Paging stops when the model reports no next page.
                                if (nextPage != "" && nextPage != "null") {
                                    // The next page loads when the visible rows reach the last
                                    // eighth of the list. For example, with 40 items the threshold
                                    // is 40 - 5 = 35, so 8 visible rows starting at row 27 trigger
                                    // it. Integer division makes the threshold equal the total for
                                    // lists under 8 items.
                                    if ((visibleItemCount + pastVisibleItems) >= (totalItemCount - totalItemCount / 8)) {
                                        footerView19.findViewById<TextView>(R.id.footerNoMoreData).visibility =
                                            View.GONE
                                        footerView19.findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                                            View.VISIBLE
                                        // Clearing hasMoreData before the request makes later
                                        // scroll events skip this branch until it is set true
                                        // again. isRefreshing false marks this as a page request,
                                        // unlike refreshAgreements, which passes true.
                                        hasMoreData = false
                                        isRefreshing = false
                                        dataModel.requestData(
                                            isRefreshing,
                                            criteria,
                                            isStoreHistory,
                                            historyDefaults
                                        )
                                    }
                                }
                            }
                        }

                        // Show the scroll to top button
                        if (hs > 0) {
                            // hs is the first visible row, so the button appears once the top row
                            // has scrolled away.
                            binding.actionButton.visibility = View.VISIBLE
                        }
                    }
                }
            })
        }

        binding.swipeRefresh.let { layout ->
            AppUtils.setSwipeRefreshDistance(layout)
            layout.setColorSchemeResources(R.color.color_green)
            // refreshAgreements checks the layout's refreshing state before it reloads.
            layout.setOnRefreshListener(
                SwipeRefreshLayout.OnRefreshListener { refreshAgreements(layout) })
        }
    }




    /**
     * Created on first access, which happens in onCreateView through dataModel.
     */
    private val agreementDataModel: AgreementDataModel by lazy {
        createAgreementDataModel(this)
    }

    /**
     * First accessed in onViewCreated, when its delegate is set.
     */
    private val agreementActionDataModel: AgreementActionDataModel by lazy {
        createAgreementActionDataModel(this)
    }



    /**
     * Row position shared by the fragment-result listeners and didRequestDataWithId; the most
     * recent result overwrites it.
     */
    private var position: Int? = null

    private val agreementAdapter: AgreementListAdapter by lazy {
        createAgreementAdapter(this)
    }


    private fun refreshAgreements(layout: SwipeRefreshLayout) {
        // Acts only while the swipe spinner is showing. It clears the list and notifies the
        // adapter first, so the rows vanish before page one is requested with isRefreshing true,
        // which didBaseTableViewSuccess uses to scroll to the top.
        if (layout.isRefreshing) {
            // Reload data and update UI
            items.clear()
            binding.recyclerView.adapter?.notifyDataSetChanged()
            isRefreshing = true
            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)

        }
    }

    private fun bindViewModel() {
        binding.setViewModel(viewModel8)
        // Binding expressions observe LiveData only while the view lifecycle is active.
        binding.lifecycleOwner = viewLifecycleOwner
    }




}
