/*
 * Shows the details of one Detail2 as a RecyclerView list, using a Detail2 passed in the arguments
 * or one fetched by URL through SimpleDetailDataModel. onCreate reads the arguments, registers as
 * the model's delegate and takes over back presses. onViewCreated either builds the views at once
 * or shows a loading dialog and starts a request. The model then calls didRecieveDataUpdate or
 * didFailWithError, which set up or refresh the list and clear the loading and refresh indicators.
 * buildItems turns the detail into tagged pairs for SimpleDetailAdapter, and pull-to-refresh asks
 * again for the same URL.
 */
package com.torsavio.hse28_2.simple.controller

import app.simplelist.SimpleDetailAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.listing4.Detail2
import app.listing4.deepCopy
import app.recyclerview.attachDirectionLock
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.simple.model.SimpleDetailDataModel
import com.torsavio.hse28_2.simple.model.SimpleDetailDataModelDelegate
import hk.com.squarefoot.app.R

class SimpleDetailViewController : ErrorHandlingFragment(), FavouriteDelegate, VideoViewControllerDelegate, SimpleDetailDataModelDelegate {

    private val logTag = "SimpleDetailVC"

    private var backButton: RelativeLayout? = null
    private var titleView: TextView? = null
    private var isFavourite = false
    var delegate: SimpleDetailViewControllerDelegate? = null

    /**
     * Both come from the fragment arguments; detail stays null until the model delivers one when
     * only a URL was passed.
     */
    private var detailUrl: String? = null
    private var detail: Detail2? = null

    private val gson: Gson by lazy { Gson() }

    val model: SimpleDetailDataModel by lazy { SimpleDetailDataModel(requireContext()) }

    /**
     * Set true only after onViewCreated starts the first request, and reset each time the view is
     * created.
     */
    private var isLoading = false
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    /**
     * The ordinals of these entries are the integer keys paired with items in buildItems, e.g.
     * SliderPictureCats is 0 and Desc is 3, so reordering entries changes those keys.
     */
    enum class TAG {
        SliderPictureCats,
        PictureSlider,
        Title,
        Desc
    }

    companion object FACTORY {
        @JvmStatic
        fun newInstance(detailUrl: String?, detail: Detail2?): SimpleDetailViewController {
            val fragment = SimpleDetailViewController()
            val args = Bundle()
            args.putString("detailUrl", detailUrl)
            args.putParcelable("detail", detail)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            detailUrl = it.getString("detailUrl")
            detail = it.getParcelable("detail")
        }
        // Set before onViewCreated can issue a request, so the model's success and failure
        // callbacks reach this fragment.
        model.delegate = this

        // Tied to this fragment's lifecycle and enabled from the start, so while the fragment is
        // active back becomes a back-stack pop, preceded by didClickFav when isFavourite is true.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (isFavourite) {
                        delegate?.didClickFav()
                    }
                    createPopAction().invoke()
                }
            },
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_simple_detail_view_controller, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, logTag)
        isLoading = false
        // A detail already present is shown at once; with no detail the URL is fetched, and the
        // list is built later in didRecieveDataUpdate.
        if (detail == null) {
            // With neither a detail nor a URL there is nothing to load, so an error dialog is
            // shown and no request is made.
            if (detailUrl.isNullOrEmpty() && isAdded) {
                val errorMsg = "[$logTag] Error: data is nil"
                AppUtils.showErrorDialog(
                    this,
                    context,
                    resources.getString(R.string.error),
                    errorMsg,
                    R.drawable.error,
                    iconTint = R.color.color_red,
                )
                return
            }
            AppUtils.showLoading(this)
            model.requestData(detailUrl)
            isLoading = true
        } else {
            setupViews()
        }
    }

    /**
     * Needs the view to exist, and is called either from onViewCreated with a detail in hand or
     * from didRecieveDataUpdate when the first detail arrives. setupRecyclerView runs first so the
     * adapter exists before items are submitted at the end.
     */
    private fun setupViews() {
        setupRecyclerView()
        titleView = requireView().findViewById(R.id.tv_tool_bar_title)
        backButton = requireView().findViewById(R.id.rl_tool_bar_back)
        refreshLayout = view?.findViewById(R.id.swipeRefresh)

        backButton?.setOnClickListener(
            object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    createPopAction().invoke()
                }
            },
        )
        titleView?.text = detail?.let { it.title }
        refreshLayout?.let { layout ->
            AppUtils.setSwipeRefreshDistance(layout)
            layout.setColorSchemeResources(R.color.color_green)
            // A request is only made while the indicator shows and none is already in flight, so
            // repeated pulls do not stack requests; either model callback stops the indicator.
            layout.setOnRefreshListener {
                if (layout.isRefreshing) {
                    if (!model.isRequesting) {
                        model.requestData(detailUrl)
                    }
                }
            }
        }
        this.detail?.let { current ->
            (recyclerView?.adapter as SimpleDetailAdapter).submitItems(buildItems(current))
        }
    }

    private fun setupRecyclerView() {
        // Each step is chained through also because the view lookup may yield null.
        recyclerView = view?.findViewById<RecyclerView>(R.id.rv_simple_detail)?.also {
            it.attachDirectionLock()
        }
        recyclerView?.also {
            val llm = CustomLinearLayoutManager(requireContext())
            it.layoutManager = llm
        }
        recyclerView?.also {
            it.setHasFixedSize(true)
            // The adapter is created only when a detail is present.
            if (detail != null) {
                it.adapter = SimpleDetailAdapter(this)
            }
            // Removing the item animator stops change animations when the list is resubmitted
            // after a refresh.
            it.itemAnimator = null
            it.addOnScrollListener(
                DetailScrollListener(),
            )
        }
    }

    /**
     * Switches the adapter's animationEnabled flag by the first visible position: reaching
     * position 1 turns it on, reaching 2 turns it off, and positions 0 or 3 and beyond leave it as
     * it is.
     */
    class DetailScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 1) {
                (recyclerView.adapter as SimpleDetailAdapter).animationEnabled = true
            } else if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 2) {
                (recyclerView.adapter as SimpleDetailAdapter).animationEnabled = false
            }
        }
    }

    /**
     * isAdded is checked when the lambda runs, not when it is created, so a fragment that has
     * since detached does not reach parentFragmentManager.
     */
    private fun createPopAction(): () -> Unit = {
        if (isAdded) {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Numbers every non-null picture in order across all groups and categories, writing the
     * running index into each pic's position and so changing the given detail. For example,
     * categories holding 2 and 3 pictures give positions 0, 1 and then 2, 3, 4. One slider entry
     * is then added whenever sliderPictures is non-null, followed by a Desc entry when desc is
     * present; a null detail gives an empty list.
     */
    fun buildItems(detail: Detail2?): MutableList<Pair<Int, Any>> {
        val items = mutableListOf<Pair<Int, Any>>()
        var indexPhoto = 0
        detail?.let {
            it.sliderPictures?.also { pictures ->
                pictures.sliderPictureCatGroups?.forEach { group ->
                    group?.let {
                        group.sliderPictureCats?.forEach { cat ->
                            cat?.let {
                                cat.pics?.forEach { pic ->
                                    pic?.let {
                                        pic.position = indexPhoto
                                        indexPhoto++
                                    }
                                }
                            }
                        }
                    }
                }
                items.add(Pair(TAG.SliderPictureCats.ordinal, pictures))
            }
        }
        detail?.let {
            it.desc?.also { desc ->
                items.add(Pair(TAG.Desc.ordinal, desc))
            }
        }
        return items
    }

    @JvmName("getGsonFn") private fun getGson(): Gson {
        return gson
    }

    /**
     * Compares by serialising deep copies of both details to JSON with Gson, so two details count
     * as equal when their serialised fields match. Two nulls both become "null" and compare equal.
     */
    fun isSameDetail(detail1: Detail2?, detail2: Detail2?): Boolean {
        val d1 = detail1?.deepCopy()
        val d2 = detail2?.deepCopy()
        return getGson().toJson(d1) == getGson().toJson(d2)
    }

    /**
     * The first detail is stored and the views are built if the view exists; otherwise
     * onViewCreated finds it and builds them. Later details replace the stored one and are
     * resubmitted as a new list. Dialogs and the refresh indicator are cleared in every case,
     * identical updates included.
     */
    override fun didRecieveDataUpdate(detail: Detail2?) {
        Log.i(logTag, "didRecieveDataUpdate done")
        if (isSameDetail(this.detail, detail)) {
            Log.i(logTag, "---No need update - identical---")
        } else {
            if (this.detail == null) {
                this.detail = detail
                if (isAdded && view != null) {
                    setupViews()
                }
            } else {
                if (isAdded) {
                    this.detail = detail
                    (recyclerView?.adapter as SimpleDetailAdapter).submitItems(buildItems(detail))
                }
            }
        }

        AppUtils.dismissFragmentDialogs(this)
        refreshLayout?.let {
            it.isRefreshing = false
        }
    }

    /**
     * Loading and refresh state are cleared before the error dialog is shown; only errorMsg
     * reaches the user, and only while the fragment is attached.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
    ) {
        AppUtils.dismissFragmentDialogs(this)
        refreshLayout?.let {
            it.isRefreshing = false
        }
        if (isAdded) {
            AppUtils.showErrorDialog(
                this,
                context,
                resources.getString(R.string.error),
                errorMsg,
                R.drawable.error,
                iconTint = R.color.color_red,
            )
        }
    }

    override fun didFavAdded(id: String) {
        TODO("Not yet implemented")
    }

    override fun didFavFailWithExceedLimit(id: String) {
        TODO("Not yet implemented")
    }

    override fun didFavRemoved(id: String) {
        TODO("Not yet implemented")
    }

    override fun didFavSyncFromServer() {
        TODO("Not yet implemented")
    }

    override fun didFavRemovedAll() {
        TODO("Not yet implemented")
    }

    override fun didFavRemovedOld(id: String) {
        TODO("Not yet implemented")
    }

    override fun didFavClearOldFmSvr() {
        TODO("Not yet implemented")
    }

    override fun didFavFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
    ) {
        TODO("Not yet implemented")
    }

    override fun didFullscreen(
        currentWindow: Int,
        playbackPosition: Long,
    ) {
        TODO("Not yet implemented")
    }
}
