/*
 * Shows the furniture list in a RecyclerView on top of BaseTableViewController, which gets its
 * adapter, model, item list, history key and delegate before its onCreateView runs. Scrolling down
 * near the end asks the model for the next page, and swipe-to-refresh clears the list and reloads
 * it. Results come back through didBaseTableViewSuccess. That method updates the footer, resets
 * the shared detail web view and runs a preference-based handshake that refreshes the list again
 * after state restoration. hasMore, reloading and items are shared with the base class, and items
 * is the same object as furnitureList.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.furniture.Model.FurnitureBundle
import com.torsavio.hse28_2.furniture.Model.FurnitureDetail_DataModelDelegate
import com.torsavio.hse28_2.furniture.Model.FurnitureListModel
import com.torsavio.hse28_2.furniture.viewmodel.FurnitureListAdapterDelegate
import furniture.list.FurnitureListAdapter
import app.binding.FurnitureListTableBinding
import app.listing2.BaseTableViewController
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class FurnitureListViewController: BaseTableViewController(),
    BaseTableViewControllerDelegate,
    Base_DataModelDelegate, FurnitureDetail_DataModelDelegate,
    FurnitureListAdapterDelegate {

    private val logTag = "FurnitureList_TableViewControllerVC"
    private val viewModel: BasicViewModel by viewModels()
    private var binding: FurnitureListTableBinding? = null
    /**
     * Comes from the adapter's htmlController, so the detail web view and its container belong to
     * the adapter, not this fragment.
     */
    val detailViews by lazy { adapter7.htmlController }
    var viewControllerDelegate: FurnitureDetail_ViewControllerDelegate? = null
    var needsRefresh:Boolean = false
    var showMyItem = false
    /**
     * True while a restore is being handled. It is cleared after the first successful load, which
     * then arms the haveSavedInstanceState refresh.
     */
    private var restoringState = false

    var recyclerView: RecyclerView? = null

    private val gson by lazy { Gson() }

    /**
     * Created lazily because requireContext() throws until the fragment is attached.
     */
    val dataModel9: FurnitureListModel  by lazy {
        FurnitureListModel(requireContext())
    }

    val adapter7: FurnitureListAdapter by lazy {
        FurnitureListAdapter(this)
    }

    private val furnitureList = mutableListOf<FurnitureBundle>()

    /**
     * Inflated against recyclerView only for layout params (attachToRoot false). It needs a
     * non-null context on first use.
     */
    val footerView8: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.furniture_footer, recyclerView, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is kept in preferences rather than the bundle, so it outlives this instance
        // until didBaseTableViewSuccess clears it.
        restoringState = AppPreferences.getBool("furnitureSavedInstanceState", false)

        if (savedInstanceState != null && !restoringState) {
            AppPreferences.setBool("furnitureSavedInstanceState", true)
            restoringState = true
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // These assignments must come before super.onCreateView so the base controller already has
        // them when it runs.
        adapter7.refreshing = needsRefresh
        adapter = adapter7
        adapter7.delegate = this
        dataModel = dataModel9
        // Same instance as furnitureList, so every items.clear() also empties furnitureList.
        items = furnitureList as MutableList<Any>
        history = DefaultsKeys().furniture_search_history
        dataQuantifier = R.string.furniture_dataQuantifier
        dataName = R.string.furniture_dataName
        delegate = this
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FurnitureListTableBinding.inflate(inflater, container, false)
        return binding_.root
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onDestroy() {
        // Clears all persistent and session cookies for the whole app's WebViews, then removes the
        // detail HTML fragment.
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.removeSessionCookies(null)
        removeFragmentByTag(FurnitureDetailHtmlViewController.getTag())
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is a lazy field that outlives the view, so it is detached here to release
        // the old RecyclerView.
        recyclerView?.adapter = null
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before setupListeners, which attaches the scroll listener to recyclerView.
        setupRecyclerView()
        emptyLabel = binding_.tvDataNotFound
        progressBar = binding_.progressBar
        progressBar?.visibility = View.VISIBLE
        refreshLayout = binding_.swipeRefreshLayout
        emptyLabel = binding_.tvDataNotFound
        setupListeners()

    }

    /**
     * Throws outside the window between onCreateView and onDestroyView, when binding is null.
     */
    val binding_:FurnitureListTableBinding
        get() = binding!!

    fun reloadList() {
        adapter7.notifyDataSetChanged()
    }

    /** The owner bar's "add" button: opens the form for a new item. */
    fun setSearchAction() = adapter7.openNewFurnitureForm()

    private fun setupListeners() {

        val backToTopButton = binding_.btnTop
        backToTopButton.setOnClickListener{
            recyclerView?.scrollToPosition(0)
        }
        binding_.btnSort.visibility = View.GONE
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                var totalItemCount  = 0
                var visibleItemCount  = 0
                var firstVisibleItem = 0
                var lastVisibleItem = 0
                // at the top of the list, hide the back-to-top button
                if (!recyclerView.canScrollVertically(-1)) {
                    // Hides the button only when nothing can scroll up and item 0 is first.
                    if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                        binding_.btnTop.visibility = View.GONE
                    }
                } else if (dy < 0) {    // user scroll up
                    firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // Scrolling up hides the button once the first visible item is 0 or 1.
                    if (firstVisibleItem < 2) {
                        binding_.btnTop.visibility = View.GONE
                    }
                } else if (dy > 0) {    // user scroll down
                    totalItemCount = recyclerView.layoutManager?.itemCount!!
                    visibleItemCount = (recyclerView.layoutManager)?.childCount!!
                    lastVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    // pull more list data
                    if (hasMore && (dataModel.nextPage != String() && dataModel.nextPage != "null")) {      //not null
                        // Example: 80 items gives threshold 10. With 8 children and last visible
                        // position 62, 8+62=70 ≥ 70, so the next page loads.
                        val threshold = totalItemCount / 8
                        if ((visibleItemCount + lastVisibleItem) >= (totalItemCount - threshold)) {
                            footerView8.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                            footerView8.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.VISIBLE

                            // hasMore=false blocks repeat requests while this one is in flight.
                            // reloading=false makes the request a next-page load rather than a
                            // full reload.
                            hasMore = false
                            reloading = false

                            // Request data with another page number
                            dataModel.requestData(reloading, criteria, paginated, history)
                        }
                    }

                    // show the back-to-top button once past the first items
                    if (firstVisibleItem > 1) {
                        binding_.btnTop.visibility = View.VISIBLE
                    }
                }
            }
        })

        refreshLayout?.run {
            this.setSwipeRefreshDistance()
            this.setColorSchemeResources(
                R.color.color_green
            )
            this.setOnRefreshListener {
                // The clear and notify happen at once. The request is posted to run after the
                // current message, with reloading=true.
                if(this.isRefreshing){
                    items.clear()
                    recyclerView?.adapter?.notifyDataSetChanged()
                    Handler().postDelayed({
                        reloading = true
                        dataModel.requestData(reloading, criteria, paginated, history)
                    }, 0)
                }
            }
        }
    }


    private fun setupRecyclerView(){
        recyclerView = binding_.recyclerView
        binding_.recyclerView.apply {
            // Turning off item animations avoids change animations on the bulk
            // notifyDataSetChanged calls.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = adapter7.apply {
                setHasFixedSize(true)
                footerView = footerView8
            }
            itemAnimator = null
        }
        // The same footer view is given to both the adapter and the base controller.
        footerView = footerView8
    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        println("$logTag -------------------------------------------------------- done:$done")

        // Ignored once the fragment is detached, because the footer and views may no longer be
        // usable.
        if(isAdded){
            // Update footer view
            footerView8.run {
                // The "no more data" text uses dataName. The spinner is hidden only in this
                // branch. With no items only the text is hidden.
                if(items.size > 0) {
                    findViewById<TextView>(R.id.footerNoMoreData).run {
                        visibility = View.VISIBLE
                        text = String.format(this.resources.getString(R.string.list_no_more_data), this.resources.getString(dataName))
                    }
                    findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                }
            }

            // Each load resets the detail web view to the bundled loading page and hides its
            // container.
            detailViews.webView?.loadUrl("file:///android_asset/furniture_details_loading.html")
            detailViews.containerView?.apply {

                visibility = View.GONE
            }
            if (reloading) recyclerView?.scrollToPosition(0)
            // Example of the restore handshake: load 1 after a restore finds 0 and skips this
            // block, then the restoringState block sets the flag to 1. The refreshData load finds
            // 1, resets it to 0, refreshes, and refreshes again 800 ms later if the fragment is
            // still added.
            if (AppPreferences.getInt("haveSavedInstanceState", 0) == 1) {
                AppPreferences.setInt("haveSavedInstanceState", 0)
                refreshData()
                Handler(Looper.getMainLooper()).postDelayed({
                    if(isAdded) refreshData()
                }, 800)
            }

            if(restoringState) {
                AppPreferences.setBool("furnitureSavedInstanceState", false)
                restoringState = false
                AppPreferences.setInt("haveSavedInstanceState", 1)
            }


        }
    }

    /**
     * Only forwards the id. With no viewControllerDelegate set, nothing happens.
     */
    fun didEnterKeywordsCriteria(ownerID: String) {
        // Pass up to the delegate
        viewControllerDelegate?.didEnterKeywordsCriteria(ownerID)
    }

    /**
     * Same sequence as swipe-to-refresh: clear now, then request a full reload (reloading=true) on
     * the next message.
     */
    override fun refreshData() {
        items.clear()
        Handler().postDelayed({
            reloading = true
            dataModel.requestData(reloading, criteria, paginated, history)
        }, 0)
    }

    /**
     * All error details are ignored. The only effect is dismissing open dialogs.
     */
    override fun didFurnitureDetailFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        dismissDialogs(requireContext())
    }

    /**
     * Only logs the bundle. The list is not changed.
     */
    override fun didRecieveDataUpdate(furniture: FurnitureBundle?) {
        println("$logTag --didRecieveDataUpdate-- done")
        println("$furniture")
    }

    override fun didRecieveDataUpdateWithOther(
        data: List<Any>?,
        grantTotalCount: String?,
        otherData: Any?
    ) {
    }


}
