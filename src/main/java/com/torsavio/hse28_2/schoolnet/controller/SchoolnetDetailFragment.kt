/*
 * Shows one school's detail page. onCreate reads the name and URL from the arguments or from saved
 * state. onViewCreated makes the fragment the model's delegate, shows the loading overlay and
 * calls setupViews, which builds the RecyclerView, wires the toolbar and sends the first request
 * once per view. The model answers through didRecieveDataUpdate or didFailWithError. The first
 * data runs setupViews again, and later data only rebuilds the adapter's rows. The toolbar, the
 * system back button, the error cancel action and the back-stack listener all reach popBack
 * through getBackAction.
 */
package com.torsavio.hse28_2.schoolnet.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.binding.SchoolnetDetailBinding
import app.card.InnovationMobileCardSlider
import app.recyclerview.attachDirectionLock
import app.school.SchoolDetail
import app.search.HeaderNavigationsItem
import app.swipe.ActionRunner
import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.shareText
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28.schoolnet.adapter.SchoolnetDetailAdapter
import com.torsavio.hse28_2.schoolnet.model.SchoolnetDetailDataModel
import com.torsavio.hse28_2.schoolnet.model.SchoolnetDetailDataModelDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class SchoolnetDetailFragment : ErrorHandlingFragment(), SchoolnetDetailDataModelDelegate {

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = SchoolnetDetailFragment().apply {
            arguments = Bundle().apply {
                putString("detailName", param1)
                putString("detailSchoolUrl", param2)
            }
        }
    }
    /**
     * Serves as the log tag and the analytics page name. onBackStackChanged also compares it with
     * fragment tags, so the fragment must be added under this tag for that check to match.
     */
    val TAG = "SchoolnetDetailVC"
    private var firstLoad = true
    private var binding: SchoolnetDetailBinding? = null
    private var schoolUrl: String? = null
    private var detailName: String? = null
    /**
     * Holds the last loaded detail. It is null until the first response arrives, and onDestroyView
     * resets it to null. buildItems also overwrites it.
     */
    var detail: SchoolDetail? = null
    private var shareUrl: String? = null
    /**
     * Makes only the first setupViews call of each view send a request. onViewCreated resets it to
     * false.
     */
    private var requested = false
    /**
     * Holds the toolbar's rlToolBarBack view, which receives the back click in setupViews.
     */
    private var loadingLayout5: RelativeLayout? = null
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var toolbar: Toolbar? = null
    private val gson = Gson()
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var backHandler: ActionRunner? = null
    /**
     * Lazy because requireContext only works once the fragment is attached. onViewCreated is the
     * first place that touches it.
     */
    val model by lazy { createModel() }

    private fun createModel(): SchoolnetDetailDataModel {
        val context = requireContext()
        return SchoolnetDetailDataModel(context)
    }

    /**
     * Method references let the same back and reload behaviour go to click listeners, the back
     * callback and the inherited retryAction and cancelAction fields.
     */
    private fun getBackAction() = ::popBack
    private fun getReloadAction() = ::reloadDetail

    private fun popBack() {
        // popBack can run from deferred callbacks after the fragment has left its manager, where
        // parentFragmentManager would throw.
        if (!isAdded) return
        // Clears the entry markers that didRecieveDataUpdate sets.
        AppPreferences.putString("appEntry", "")
        AppPreferences.putString("appSubEntry", "")
        val listener = backStackListener
        // The listener is removed before popping, so the pop does not call onBackStackChanged and
        // schedule another back action.
        if (listener != null) {
            parentFragmentManager.removeOnBackStackChangedListener(listener)
            childFragmentManager.removeOnBackStackChangedListener(listener)
        }
        parentFragmentManager.popBackStack()
    }

    private fun reloadDetail() {
        // The result comes back through didRecieveDataUpdate or didFailWithError, not as a return
        // value.
        model.requestDetail(schoolUrl)
    }


    /**
     * Flattens the detail into (adapter view-type ordinal, payload) rows, with a Separate row
     * after each section. Example: 2 navigations, 3 table items and only a buy slider give
     * HeaderNavigations, Separate, three DetailInfos, Separate, BuyRentSlider, Separate, which is
     * 8 rows. A null detail gives 2 rows: an empty navigation list and a separator.
     */
    fun buildItems(detail: SchoolDetail?): List<Pair<Int, Any>> {
        // Side effect: this replaces the fragment's stored detail with the argument.
        this.detail = detail
        val datas: MutableList<Pair<Int, Any>> = mutableListOf()

        //1. navigations
        var headerNavigation = detail?.headerNavigations?.size ?: 0
        val titleType = SchoolnetDetailAdapter.TAG.HeaderNavigations.ordinal
        // The navigation row is always added, with an empty list when there is no data, so the
        // list always starts with a header row.
        if (headerNavigation > 0) {
            datas.add(
                    Pair(titleType, (detail?.headerNavigations ?: arrayListOf()).toMutableList()))
        } else { //No data
            datas.add(
                    Pair(titleType,
                            arrayListOf<HeaderNavigationsItem>()))
        }
        datas.add(Pair(SchoolnetDetailAdapter.TAG.Separate.ordinal, ""))

        //2. detail infos
        var detailInfoSize = detail?.detailTablepair?.items?.size ?: 0
        if (detailInfoSize > 0) {
            // Each table item becomes its own row.
            detail?.detailTablepair?.items?.forEach {
                datas.add(Pair(SchoolnetDetailAdapter.TAG.DetailInfos.ordinal, it as Any))
            }
            datas.add(Pair(SchoolnetDetailAdapter.TAG.Separate.ordinal, ""))
        }

        //3. property sliders
        val propertySliders = mutableMapOf<Int, InnovationMobileCardSlider>()
        detail?.detailBuyCardsSlider?.let {
            propertySliders[Property_Key.BuyRent.BUY.ordinal] = it
        }
        detail?.detailRentCardsSlider?.let {
            propertySliders[Property_Key.BuyRent.RENT.ordinal] = it
        }
        detail?.detailCarparkCardsSlider?.let {
            propertySliders[Property_Key.MobilePageChannel.CARPARK.ordinal] = it
        }
        if (propertySliders.size > 0) {
            datas.add(Pair(SchoolnetDetailAdapter.TAG.BuyRentSlider.ordinal, propertySliders))
            datas.add(Pair(SchoolnetDetailAdapter.TAG.Separate.ordinal, ""))
        }

        //4. news
        detail?.relatedNewsArticles?.let {
            // News is added whenever the list is non-null, even when it is empty. Hot properties
            // below also need at least one element.
            datas.add(Pair(SchoolnetDetailAdapter.TAG.News.ordinal, it))
            datas.add(Pair(SchoolnetDetailAdapter.TAG.Separate.ordinal, ""))
        }

        //5. district popular
        detail?.hotproperties?.let {
            if (it.size > 0) {
                datas.add(Pair(SchoolnetDetailAdapter.TAG.DistrictPopular.ordinal, it))
                datas.add(Pair(SchoolnetDetailAdapter.TAG.Separate.ordinal, ""))
            }
        }

        //googleMap
        detail?.detailMap?.googleMap?.let {
            datas.add(Pair(SchoolnetDetailAdapter.TAG.Map.ordinal, it))
            datas.add(Pair(SchoolnetDetailAdapter.TAG.Separate.ordinal, ""))
        }
        Log.i(TAG, "------------------content------------------done:" + datas.size)
        return datas

    }

    /**
     * Runs once from onViewCreated and again when the first data arrives. Each run creates a new
     * adapter and sets the listeners again.
     */
    private fun setupViews() {

        // initialize the top recyclerview
        setupRecycler()

        // initialize the refresh layout
        binding!!.swipeRefresh.apply {
            refreshLayout = this
            setSwipeRefreshDistance(this)
            setColorSchemeResources(R.color.color_green)
            setOnRefreshListener(::onRefresh)
            // Pull-to-refresh stays disabled, and onRefresh does nothing.
            isEnabled = false
            isRefreshing = false
        }

        //Loading View
        binding?.toolbar?.rlToolBarBack?.let { loadingLayout5 = it }

        //Title
        binding?.toolbar?.tvToolBarTitle?.let { titleView = it }

        //Share
        if (detail?.shareMsgs?.title?.length ?: 0 > 0
                && detail?.shareMsgs?.content?.length ?: 0 > 0) {
            // The share button is shown only when both the share title and the content are
            // non-empty.
            binding!!.llDetailShare.apply {
                this.visibility = View.VISIBLE
                this.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        shareText(requireActivity(), detail?.shareMsgs?.title
                            ?: "", detail?.shareMsgs?.content ?: "")
                    }
                })
            }
        }

        //Toolbar
        loadingLayout5?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                getBackAction().invoke()
            }
        })

        //Title
        titleView?.text = detail?.detailName ?: detailName

        // Before any data arrives, detail is null, so this yields the two-row placeholder list.
        val datas = buildItems(detail)
        (recyclerView?.adapter as? SchoolnetDetailAdapter)?.setItems(datas)

        if (!requested) {
            model.requestDetail(schoolUrl)
            requested = true
        }

    }


    /**
     *  initialize the detail content recyclerview
     */
    private fun setupRecycler() {
        recyclerView = binding!!.rvSchoolnetDetail.apply {
            attachDirectionLock()
        }

        recyclerView?.layoutManager = CustomLinearLayoutManager(requireContext())
        recyclerView?.setHasFixedSize(true)
        // Replacing the adapter throws away any rows the previous adapter held.
        recyclerView?.adapter = SchoolnetDetailAdapter(this)
        // With no item animator, setItems swaps rows without change animations.
        recyclerView?.itemAnimator = null


    }

    /**
     *  For SwipeRefreshLayout Refresh
     */
    private fun onRefresh() {
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SchoolnetDetailBinding.inflate(inflater, container, false)
        // loadingLayout is the inherited overlay field, pointed at flLoading here.
        loadingLayout = binding!!.flLoading
        return binding!!.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the callback works only while the
        // fragment is started and goes away when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : androidx.activity.OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    getBackAction().invoke()
                }
            }
        )
        // Restore the state of the Fragment from the savedIntanceState
        if (savedInstanceState == null) {
            // Get the arguments from the bundle
            arguments?.let {
                detailName = it.getString("detailName")
                schoolUrl = it.getString("detailSchoolUrl")
            }
        } else {
            // Retrieve data from savedInstanceState
            schoolUrl = savedInstanceState.getString("detailUrl")
            detailName = savedInstanceState.getString("detailName")
        }

    }

    // MARK: Delegate Methods

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Hides the overlay and restyles it to translucent black for later use. showError still
        // runs when the fragment is detached.
        if (isAdded) {
            loadingLayout?.let { setVisibleOrGone(it, false) }
            loadingLayout?.alpha = 0.4f
            loadingLayout?.setBackgroundColor(requireContext().getColor(R.color.color_black))
            refreshLayout?.isRefreshing = false
        }
        showError(errorMsg, errorCode)
    }

    override fun didRecieveDataUpdate(detail: SchoolDetail?) {
        // A successful response resets the inherited retry counter.
        retryCount = 0
        shareUrl = detail?.shareUrl
        titleView?.text = detail?.detailName ?: detailName
        AppPreferences.putString("appEntry", "schoolnet")
        AppPreferences.putString("appSubEntry", "detail")
        // The first data triggers a full setupViews. Later data only refreshes the rows, and it is
        // dropped if the fragment is detached.
        if (this.detail == null) {
            this.detail = detail
            if (isAdded) {
                setupViews()
            }
        } else if (isAdded) {
            this.detail = detail
            (recyclerView?.adapter as? SchoolnetDetailAdapter)?.setItems(buildItems(detail))
        }
        if (isAdded) {
            loadingLayout?.let { setVisibleOrGone(it, false) }
            loadingLayout?.alpha = 0.4f
            loadingLayout?.setBackgroundColor(requireContext().getColor(R.color.color_black))
        }
        Log.i(TAG, "---Updated---")
        refreshLayout?.isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The same listener instance was added to both managers, so it is removed from both.
        backStackListener?.let {
            parentFragmentManager.removeOnBackStackChangedListener(it)
            childFragmentManager.removeOnBackStackChangedListener(it)
        }
        // Clearing detail makes a recreated view show the opaque loading overlay and request the
        // data again.
        detail = null
        loadingLayout5 = null
        titleView = null
        recyclerView = null
        refreshLayout = null
        toolbar = null
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, TAG + "_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), TAG)
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), TAG)
        }
    }

    override fun onDestroy() {
        loadingLayout?.let { setVisibleOrGone(it, false) }
        removeFragmentById(this, id)
        super.onDestroy()
        // Cancels the ActionRunner that onViewCreated scheduled with the back action.
        backHandler?.cancel()
        backHandler = null
        backStackListener = null
    }
    /**
     * Save data to temporarily handle screen rotation and other same Activity changes
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("detailUrl", schoolUrl)
        // This saves the loaded name, falling back to the argument name if no data has arrived.
        outState.putString("detailName", detail?.detailName ?: detailName)
    }
    /**
     * Setup the data for the Fragment here, such as setting up an adapter
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, TAG)
        // The delegate must be set before setupViews sends the request, or the response would have
        // no receiver.
        model.delegate = this
        requested = false

        backHandler = ActionRunner().apply { schedule(getBackAction()) }

        // One listener instance watches both the parent and child back stacks, and popBack and
        // onDestroyView remove it from both.
        backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }.also {
            if (isAdded) {
                parentFragmentManager.addOnBackStackChangedListener(it)
                childFragmentManager.addOnBackStackChangedListener(it)
            }
        }
        stateCode = parentFragmentManager.backStackEntryCount
        statusCode = childFragmentManager.backStackEntryCount
        // The inherited error handling uses these for its retry and cancel buttons.
        retryAction = getReloadAction()
        cancelAction = getBackAction()
        // The first load covers the page with an opaque white overlay. Responses later switch it
        // to translucent black.
        if (detail == null) {
            loadingLayout?.alpha = 1.0f
            loadingLayout?.setBackgroundColor(requireContext().getColor(R.color.color_white))
            loadingLayout?.let { setVisibleOrGone(it, true) }
        }

        setupViews()

    }


    /**
     * When this fragment's tag matches TAG and it is the last fragment in the parent manager, the
     * back action is scheduled. Glide's headless fragment is filtered out so it cannot count as
     * the last fragment.
     */
    private fun onBackStackChanged() {
        if (!isAdded) return
        val fragmentList = parentFragmentManager.fragments
            .filter { it.tag != "com.bumptech.glide.manager" }
        val fragmentIndex = fragmentList.last().tag
        if (fragmentIndex == TAG) {
            Log.i(TAG, "$TAG addOnBackStackChangedListener - fragmentIndex isLast:$fragmentIndex")
            ActionRunner().schedule(getBackAction())
        }
    }

}
