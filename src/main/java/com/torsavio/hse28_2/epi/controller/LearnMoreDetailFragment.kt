/*
 * Shows a detail page as a list in a RecyclerView and keeps the shared "appEntry" and
 * "appSubEntry" preferences in step with the page being open. onViewCreated wires the model
 * delegate, back handling and a back-stack listener, then calls setupViews, which starts the first
 * fetch. The model reports back through didRecieveDataUpdate or didFailWithError. The first result
 * sets up the views again, and later results only replace the adapter's items. Every exit path
 * (toolbar back, system back, and the back-stack listener) runs a pop action built by
 * createPopAction, which clears those preferences before popping the parent back stack.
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

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.epi.adapter.LearnMoreDetailAdapter
import com.torsavio.hse28_2.epi.model.LearnMoreDetailDataModel
import com.torsavio.hse28_2.epi.model.LearnMoreDetailDataModelDelegate

import app.binding.LearnMoreDetailBinding

import hk.com.squarefoot.app.R

import prefs.AppPreferences
import me.LearnMoreDetail
import app.recyclerview.attachDirectionLock
import app.swipe.ActionRunner

class LearnMoreDetailFragment : ErrorHandlingFragment(), LearnMoreDetailDataModelDelegate {
    private val tag = "LearnMoreDetailVC"

    private var pending: Boolean = true

    private var binding: LearnMoreDetailBinding? = null
    private val gson = Gson()
    private var detailUrl: String? = null
    private var detailName: String? = null
    private var detail: LearnMoreDetail? = null
    /**
     * Set to false on every onViewCreated, so each new view fetches the data once.
     */
    private var contentLoaded = false
    private var contentLayout: RelativeLayout? = null
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var toolbar: Toolbar? = null
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * Needs an attached context, because requireContext throws otherwise. The first access comes
     * from onViewCreated or a later call.
     */
    val model: LearnMoreDetailDataModel by lazy {
        // 確保在首次訪問時初始化
        LearnMoreDetailDataModel(requireContext())
    }

    private var backPressCallback: ActionRunner? = null

    /**
     * Throws if it is called before onCreateView has inflated the binding.
     */
    fun getBinding(): LearnMoreDetailBinding = binding!!

    fun getLogTag(): String = tag

    // 統一的 pop action，按順序：先清除appEntry, appSubEntry，再移除監聽器，然後 popBackStack
    private fun createPopAction(): () -> Unit {
        val fragment = this
        // Returns nothing when the fragment is no longer added, so a late call cannot pop an
        // unrelated screen.
        return {
            if (fragment.isAdded) {
                // 1. 清除 appEntry, appSubEntry
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")

                // 2. 移除 backStackListener
                fragment.backStackListener?.let { listener ->
                    // 先移除監聽器（如果有註冊）
                    fragment.parentFragmentManager.removeOnBackStackChangedListener(listener)
                    // The listener is removed before popping because the pop changes the back
                    // stack, and the listener itself starts a pop action on back-stack changes.
                    fragment.childFragmentManager.removeOnBackStackChangedListener(listener)
                }
                // 3. 執行 popBackStack
                fragment.parentFragmentManager.popBackStack()
            }
        }
    }

    override fun didRecieveDataUpdate(detail: LearnMoreDetail?) {
        // A successful update resets the retry counter kept by ErrorHandlingFragment.
        retryCount = 0
        AppPreferences.putString("appEntry", "schoolnet")
        AppPreferences.putString("appSubEntry", "detail")
        // A null detail means no data has arrived for this view yet. In that case the whole view
        // is set up, which builds the items from the new detail. Later updates only swap the
        // adapter's items.
        if (this.detail == null) {
            this.detail = detail
            if (isAdded) setupViews()
        } else {
            if (this.isAdded) {
                this.detail = detail
                (recyclerView?.adapter as? LearnMoreDetailAdapter)?.replaceItems(buildItems(detail).toMutableList())
            }
        }
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            // After the first load, the overlay changes from the opaque white shown in
            // onViewCreated to translucent black, so later loads dim the content instead of hiding
            // it.
            loadingLayout?.alpha = 0.4F
            loadingLayout?.setBackgroundColor(requireContext().getColor(R.color.color_black))
        }
        Log.i(tag, "---Updated---")
        refreshLayout?.isRefreshing = false
    }

    // 每次取用都建立新的 pop action
    private val backAction: () -> Unit
         get() = createPopAction()

    private fun setupViews() {
        setupRecyclerView()
        refreshLayout = getBinding().swipeRefresh.apply {
            setSwipeRefreshDistance(this)
            setColorSchemeResources(R.color.color_green)
            setOnRefreshListener { this@LearnMoreDetailFragment.onRefresh() }
            // Pull-to-refresh is turned off, so the listener set above is reached only if this is
            // later enabled.
            isEnabled = false
            isRefreshing = false
        }
        contentLayout = getBinding().toolbar.rlToolBarBack
        titleView = getBinding().toolbar.tvToolBarTitle
            contentLayout?.setOnClickListener(object :ThrottledClickListener(){
                override fun onThrottledClick(v: View) {
                    backAction()
                }
            })
        titleView?.text = resources.getString(R.string.epi)

        val items = buildItems(detail = detail)
        val adapter = recyclerView?.adapter as? LearnMoreDetailAdapter
        adapter?.replaceItems(items.toMutableList())
        // didRecieveDataUpdate can call setupViews again, and this flag stops that second call
        // from starting another fetch.
        if (!contentLoaded) {
            model.fetchDetail()
            contentLoaded = true
        }
    }

    private fun onRefresh() {}

    private fun setupRecyclerView() {
        recyclerView = getBinding().recyclerView.apply { attachDirectionLock() }
        recyclerView?.layoutManager = CustomLinearLayoutManager(requireContext())
        recyclerView?.apply {setHasFixedSize(true)
            adapter = LearnMoreDetailAdapter(this@LearnMoreDetailFragment)
            itemAnimator = null}
    }

    /**
     * Also stores the given detail as the current one. Each non-null part group adds a Part row
     * followed by a Separate row, using the adapter tag ordinals as view types. For example, if
     * top and bottom parts are present and middle parts are null, the list is Part, Separate,
     * Part, Separate, which is four items. A null detail gives an empty list.
     */
    fun buildItems(detail: LearnMoreDetail?): List<Pair<Int, Any?>> {
        this.detail = detail
        val items = mutableListOf<Pair<Int, Any?>>()
        detail?.topParts?.let {
        items.add(Pair(LearnMoreDetailAdapter.TAG.Part.ordinal, it))
        items.add(Pair(LearnMoreDetailAdapter.TAG.Separate.ordinal, ""))
        }
        detail?.middleParts?.let {
        items.add(Pair(LearnMoreDetailAdapter.TAG.Part.ordinal, it))
        items.add(Pair(LearnMoreDetailAdapter.TAG.Separate.ordinal, ""))
        }
        detail?.bottomParts?.let {
        items.add(Pair(LearnMoreDetailAdapter.TAG.Part.ordinal, it))
        items.add(Pair(LearnMoreDetailAdapter.TAG.Separate.ordinal, ""))
        }
        Log.i(tag, "------------------content------------------done:${items.size}")
        return items
    }


    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // The overlay is hidden before showing the error, so the error view is not covered by the
        // loading layout.
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            loadingLayout?.alpha = 0.4F
            loadingLayout?.setBackgroundColor(requireContext().getColor(R.color.color_black))
            refreshLayout?.isRefreshing = false
        }
        showError(errorMsg, errorCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as lifecycle owner, so it stops handling
        // back presses once the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backAction.invoke()
            }
        })
        // On a fresh start the name and URL come from the arguments "param1" and "param2". After
        // recreation they come from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            arguments?.let {
                detailName = it.getString("param1")
                detailUrl = it.getString("param2")
            }
        } else {
            detailUrl = savedInstanceState.getString("detailUrl")
            detailName = savedInstanceState.getString("detailName")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LearnMoreDetailBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * Hides the loading layout, removes this fragment's entry by its ID
     * and releases the back handling callbacks.
     */
    override fun onDestroy() {
        loadingLayout?.setVisibleOrGone(false)
        removeFragmentById(this@LearnMoreDetailFragment, id)

        super.onDestroy()
        backPressCallback?.cancel()
        backPressCallback = null
    }

    /**
     * Drops every view reference and the current detail, so the next onViewCreated shows the
     * loading overlay again and the next update takes the full-setup path.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        backStackListener?.let { listener ->
            parentFragmentManager.removeOnBackStackChangedListener(listener)
            childFragmentManager.removeOnBackStackChangedListener(listener)
        }
        backStackListener = null
        detailUrl = null
        detailName = null
        detail = null
        contentLayout = null
        titleView = null
        recyclerView = null
        refreshLayout = null
        toolbar = null
    }

    override fun onPause() {
        super.onPause()
        // Page end is logged only when the same preference that gates onPageStart is set, so the
        // analytics start and end calls stay paired.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false))
        StatService.onPageEnd(requireContext(), tag)
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this@LearnMoreDetailFragment, "${tag}_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false))
        StatService.onPageStart(requireContext(), tag)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("detailUrl", detailUrl)
        outState.putString("detailName", "\u6613\u767c\u6a13\u50f9\u6307\u6578")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, tag)
        model.delegate = this
        contentLoaded = false
        backPressCallback = ActionRunner()
        backPressCallback?.start(createPopAction())
        // 啟用 BackStackListener
        val listener = FragmentManager.OnBackStackChangedListener {
            if (isAdded) {
                val fragmentManager = parentFragmentManager
                val fragments = fragmentManager.fragments
                val fragmentIndex = fragments
                    .filter { it.tag != "com.bumptech.glide.manager" }
                    .last().tag

                val isLast = fragmentIndex == tag
                if (isLast) {
                    Log.i(tag, "$tag addOnBackStackChangedListener - fragmentIndex isLast:$fragmentIndex")
                    ActionRunner().start(createPopAction())
                }
            }
        }
        backStackListener = listener

        if (isAdded){
            parentFragmentManager.addOnBackStackChangedListener(listener)
            childFragmentManager.addOnBackStackChangedListener(listener)
        }

        // Records the back-stack depths of the parent and child managers on the base class.
        stateCode = parentFragmentManager.backStackEntryCount
        statusCode = childFragmentManager.backStackEntryCount
        retryAction = { this@LearnMoreDetailFragment.reloadModel() }
        cancelAction = backAction
        // With no data yet, the overlay is shown fully opaque on white, so the empty list is
        // hidden until the first result.
        if (detail == null) {
            loadingLayout?.alpha = 1F
            loadingLayout?.setBackgroundColor(requireContext().getColor(R.color.color_white))
            loadingLayout?.setVisibleOrGone(true)
        }

        // Set up toolbar and title
        setupViews()

    }

    private fun reloadModel() {
        model.fetchDetail()
    }

    companion object

}
