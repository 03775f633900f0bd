/*
 * Shows a scrolling detail screen built from one EpiDetail. In onViewCreated it creates an
 * EPIDataModel with this fragment as its delegate, then asks it for data. When data arrives, the
 * delegate callback turns it into tagged rows for EPIAdapter and hides the loading layout; the
 * error callback also hides it. The toolbar back button, the system back callback and the
 * error-cancel action share one pop routine. That routine clears the entry preferences and
 * detaches the shared back-stack listener before popping.
 */
package com.torsavio.hse28_2.epi.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.binding.EpiViewControllerBinding
import app.detail.model.DetailChart
import app.detail.model.EpiDetail
import app.recyclerview.attachDirectionLock
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.epi.adapter.EPIAdapter
import com.torsavio.hse28_2.epi.model.EPIDataModel
import com.torsavio.hse28_2.epi.model.EPIDataModelDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import app.swipe.ActionRunner

class EPIFragment : ErrorHandlingFragment() , EPIDataModelDelegate {

    companion object {
    }

    private fun createEmptyAction(): () -> Unit = {
    }

    /**
     * Checks isAdded first so a late click or callback on a detached fragment does not touch the
     * preferences or fragment managers.
     */
    private fun createPopAction(): () -> Unit = {
        if (isAdded()) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            // The listener is removed from both managers before the pop, so the back-stack change
            // this pop causes is not delivered to it.
            backStackListener?.let {
                parentFragmentManager.removeOnBackStackChangedListener(it)
                childFragmentManager.removeOnBackStackChangedListener(it)
            }
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroy; getBinding relies on it being non-null between
     * those two points.
     */
    private var binding: EpiViewControllerBinding? = null

    var backButton: RelativeLayout? = null
    var titleView: TextView? = null
    var recyclerView: RecyclerView? = null
    var refreshLayout: SwipeRefreshLayout? = null
    var toolbar: Toolbar? = null
    var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    var requestDispatcher: ActionRunner? = null
    /**
     * Only ever reset to false in onViewCreated.
     */
    var loading: Boolean = false
    var dataModel: EPIDataModel? = null
    var detail: EpiDetail? = null
    val TAG = "EPIVC"

    /**
     * setupRecycler runs first so recyclerView is set before the refresh and toolbar wiring.
     */
    private fun setupViews() {
        setupRecycler()
        val binding = getBinding()
        refreshLayout = binding.swipeRefreshEpi
        binding.swipeRefreshEpi.apply {
            setSwipeRefreshDistance(this)
            setColorSchemeResources(R.color.color_green)
            // Pull-to-refresh is disabled below, so the listener does nothing
            setOnRefreshListener { }
            // Disabling the layout turns off the pull gesture; isRefreshing false keeps the
            // spinner hidden.
            isEnabled = false
            isRefreshing = false
        }
        backButton = binding.epiToolbar.rlToolBarBack
        titleView = binding.epiToolbar.tvToolBarTitle
        if (backButton != null) {
            // The click goes through ThrottledClickListener before the pop action runs, so the
            // same pop routine serves the button and the back key.
            backButton!!.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    createPopAction()()
                }
            })
        }
        if (titleView != null) {
            titleView!!.text = resources.getString(R.string.epi)
        }
    }

    private fun setupRecycler() {
        val binding = getBinding()
        recyclerView = binding.rvEpi
        recyclerView?.attachDirectionLock()
        // Fixed size and a null itemAnimator mean row updates from updateItems are applied without
        // change animations.
        recyclerView?.apply {
            layoutManager = CustomLinearLayoutManager(requireContext())
            setHasFixedSize(true)
            adapter = EPIAdapter(this@EPIFragment)
            itemAnimator = null
        }
        recyclerView?.addOnScrollListener(EPIScrollListener())
    }

    /**
     * Clears the adapter's highlights on any vertical scroll; a purely horizontal scroll (dy == 0)
     * leaves them in place.
     */
    class EPIScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy != 0) {
                (recyclerView.adapter as? EPIAdapter)?.clearHighlights()
            }
        }
    }

    /**
     * Builds rows as (view-type ordinal, payload) pairs in a fixed order, each present section
     * followed by a Separate row. The reminder text row is always added. The report is added only
     * if its newsMatch list has at least one entry. For example, a detail with only an
     * introduction, a chart and a report with empty newsMatch gives six rows: Introduction,
     * Separate, EdpiChart, Separate, reminder, Separate. A null detail gives just the reminder and
     * its Separate.
     */
    fun buildItems(epiDetail: EpiDetail?): List<Pair<Int, Any>> {
        val list = mutableListOf<Pair<Int, Any>>()
        epiDetail?.detailIntroduction?.let {
            list.add(EPIAdapter.TAG.Introduction.ordinal to it)
            list.add(EPIAdapter.TAG.Separate.ordinal to "")
        }
        epiDetail?.detailEdpiChart?.let {
            list.add(EPIAdapter.TAG.EdpiChart.ordinal to it)
            list.add(EPIAdapter.TAG.Separate.ordinal to "")
        }
        epiDetail?.detailConstituentEstates?.let {
            list.add(EPIAdapter.TAG.ConstituentEstates.ordinal to it)
            list.add(EPIAdapter.TAG.Separate.ordinal to "")
        }
        epiDetail?.detailLatestTransaction?.let {
            list.add(EPIAdapter.TAG.LatestTransaction.ordinal to it)
            list.add(EPIAdapter.TAG.Separate.ordinal to "")
        }
        list.add(EPIAdapter.TAG.DealDataDetailForRefereOnly.ordinal to resources.getString(R.string.property_dealData_reminder))
        list.add(EPIAdapter.TAG.Separate.ordinal to "")
        epiDetail?.detailReport?.let {
            if ((it.newsMatch?.size ?: 0) > 0) {
                list.add(EPIAdapter.TAG.Report.ordinal to it)
                list.add(EPIAdapter.TAG.Separate.ordinal to "")
            }
        }
        Log.i(TAG, "------------------content------------------done:${list.size}")

        return list
    }

    /**
     * Read from the "param1" and "param2" arguments in onCreate; null when no arguments bundle was
     * given.
     */
    var firstParam: String? = null
    var secondParam: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the callback takes back presses
        // only while the fragment is at least started and is dropped when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction()()
            }
        })
        arguments?.let {
            firstParam = it.getString("param1")
            secondParam = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = EpiViewControllerBinding.inflate(inflater, container, false)
        return getBinding().getRoot()
    }

    /**
     * Detaches the back-stack listener when the view goes away, so it is not left on the managers
     * between view recreations.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        backStackListener?.let {
            parentFragmentManager.removeOnBackStackChangedListener(it)
            childFragmentManager.removeOnBackStackChangedListener(it)
        }
    }

    /**
     * Drops every view, model and listener reference after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.removeFragmentById(this.id)
        firstParam = null
        secondParam = null
        binding = null
        backButton = null
        titleView = null
        recyclerView = null
        refreshLayout = null
        toolbar = null
        backStackListener = null
        requestDispatcher = null
        dataModel = null
        detail = null
    }

    override fun onPause() {
        super.onPause()
        if (!isAdded()) return
        // Baidu page timing is reported only when the "baiduAnalytics" preference is on; onPause
        // and onResume must use the same TAG so start and end pair up.
        val baiduAnalyticsEnabled = AppPreferences.getBoolean("baiduAnalytics",false)
        if (baiduAnalyticsEnabled) {
            StatService.onPageEnd(requireContext(), TAG)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(TAG + "_onResume")

        if (!isAdded()) return
        val baiduAnalyticsEnabled = AppPreferences.getBoolean("baiduAnalytics",false)
        if (baiduAnalyticsEnabled) {
            StatService.onPageStart(requireContext(), TAG)
        }
    }

    /**
     * Throws if called before onCreateView or after onDestroy has cleared binding.
     */
    fun getBinding() = binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(TAG)
        loading = false
        requestDispatcher = ActionRunner()
        requestDispatcher?.add(createPopAction())
        // On any back-stack change, takes the tag of the last fragment in the parent manager,
        // skipping Glide's own manager fragment. It acts only when that tag equals TAG, meaning
        // this screen is on top.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (isAdded()) {
                val lastTag = parentFragmentManager.fragments
                    .filter { it.tag != "com.bumptech.glide.manager" }
                    .last()
                    .tag
                if (lastTag == TAG) {
                    Log.i(TAG, "$TAG addOnBackStackChangedListener - fragmentIndex isLast:$lastTag")
                    ActionRunner().add(createPopAction())
                }
            }
        }
        // The same listener is added to both the parent and child managers and is removed from
        // both in onDestroyView and the pop routine.
        if (isAdded()) {
            backStackListener?.let {
                parentFragmentManager.addOnBackStackChangedListener(it)
                childFragmentManager.addOnBackStackChangedListener(it)
            }
        }
        // Back-stack counts and the retry/cancel actions are handed to the ErrorHandlingFragment
        // base; retry does nothing, cancel pops this screen.
        stateCode = parentFragmentManager.backStackEntryCount
        statusCode = childFragmentManager.backStackEntryCount
        retryAction = createEmptyAction()
        cancelAction = createPopAction()
        // The loading layout is shown before the request and hidden by whichever delegate callback
        // arrives, data or error.
        loadingLayout?.let { setVisibleOrGone(it, true) }
        val model = EPIDataModel(requireContext())
        model.delegate = this
        dataModel = model
        model.requestData()

        setupViews()
    }

    /**
     * Stores the detail even when the fragment is detached; rows are rebuilt only while it is
     * added, since buildItems reads resources.
     */
    override fun didRecieveDataUpdate(epiDetail: EpiDetail?) {
        detail = epiDetail
        if (isAdded()) {
            (recyclerView?.adapter as? EPIAdapter)?.updateItems(buildItems(epiDetail))
        }
        loadingLayout?.let { setVisibleOrGone(it, false) }
        Log.i(TAG, "------------------epiDetail------------------done:${epiDetail}")
    }

    /**
     * Chart updates from the model are ignored here.
     */
    override fun didGetChart(detailChart: DetailChart?) {
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // The base class handles the error itself; this override only hides the loading layout
        // afterwards.
        super.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        loadingLayout?.let { setVisibleOrGone(it, false) }

    }
}
