/*
 * Shows a paged news list in a RecyclerView by plugging a NewsListDataModel, a NewsListAdapter and
 * a footer view into the base list controller. onCreateView hands the data model, item list,
 * string resources and view model to the base class, then builds the request criteria from the
 * fragment arguments before calling super. onViewCreated finds the refresh, empty-message and
 * progress views, sets up the list, and adds scroll and pull-to-refresh listeners that call
 * dataModel.requestData. Results come back through didBaseTableViewSuccess, which updates the
 * footer, passes category ids to the adapter and scrolls to the top after a refresh.
 */
package com.torsavio.hse28_2.news.Controller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import app.binding.BasicListFragmentBinding2
import app.listing2.BaseTableViewController2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.news.Model.NewsListDataModel
import com.torsavio.hse28_2.serviceapartment.View.SyroLioList_TableViewControllerDelegate
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The fragment is its own data-model delegate and table delegate, so the base list code calls back
 * into this class.
 */
class NewsListTableViewController : BaseTableViewController2(), Base_DataModelDelegate, Base_TableViewControllerDelegate {
    private lateinit var binding: BasicListFragmentBinding2
    var recyclerView: RecyclerView? = null
        private set
    /**
     * Comes from the "cat_ids" argument. It is only used to build the default criteria when no
     * saved menu criteria are passed in.
     */
    private var catIds: ArrayList<String>? = null
    private var syroLioDelegate: SyroLioList_TableViewControllerDelegate? = null
    private var appLang: String? = null
    private val tag = "NewsListTableViewController"
    private val basicViewModel: BasicViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The base-class fields are set before super.onCreateView below. items is the same list
        // object as newsItems, so clearing newsItems in onDestroyView also empties items.
        dataModel = newsDataModel
        dataModel.delegate = this
        tableDelegate = this
        items = newsItems
        dataQuantifierRes = R.string.news_dataQuantifier
        dataNameRes = R.string.news_dataName
        viewModel = basicViewModel

        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_news_list_table_view_controller,
                container,
                false,
            )

        // With no arguments, criteria is left as the base class had it.
        arguments?.let {
            catIds = it.getStringArrayList("cat_ids")

            val criteriaJson: String? = it.getString("menuCriteriaJson")
            var mcr: List<Pair<String, String>>? = null
            // Saved criteria are a JSON list of key/value pairs. A missing or empty string skips
            // parsing and uses the cat_ids default below.
            if (criteriaJson != null && criteriaJson.isNotEmpty()) {
                Log.i(tag, "menuCriteriaRestored1:$criteriaJson")
                val type = (object : TypeToken<List<Pair<String, String>>>() {}).type
                mcr = gson.fromJson(criteriaJson, type)
            }

            if (mcr == null) {
                // For example, cat_ids ["3","7"] gives criteria [("cat_ids","3,7")]. Missing
                // cat_ids gives ("cat_ids","").
                val catIdsParam = catIds?.joinToString(",") ?: ""
                criteria = listOf(Pair("cat_ids", catIdsParam)).toMutableList()
            } else {
                criteria = mcr.toMutableList()
            }
        }

        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onDestroy() {
        removeFragmentById(this, id)
        super.onDestroy()
    }

    /**
     * Releases the state tied to this view, such as the item list, the adapter link and the
     * binding. The lazy adapter and footer stay on the fragment instance.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        newsItems.clear()
        syroLioDelegate = null
        appLang = null
        catIds = null
        recyclerView?.adapter = null
        binding.unbind()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // appLang is read off the main thread, so it stays null until that coroutine finishes.
        CoroutineScope(Dispatchers.IO).launch {
            appLang = DefaultsKeys().appLang
        }

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        emptyMessageView = view.findViewById(R.id.tv_data_not_found)
        progressBar = view.findViewById(R.id.progressBar)
        progressBar?.visibility = View.VISIBLE

        bindViewModel()



        // setupRecyclerView has to run before setupListeners, because the scroll listener is added
        // to recyclerView and is skipped if it is null. swipeRefreshLayout must also be found
        // first, above.
        setupRecyclerView()
        setupListeners()

        // The observer only logs the list size. It does not update the adapter.
        basicViewModel.itemsLive.observe(viewLifecycleOwner) {
            logItems(it)
        }
    }

    /**
     * requireContext throws when the fragment is detached. The first access happens in
     * onCreateView, while it is attached.
     */
    val newsDataModel: NewsListDataModel by lazy {
        createDataModel()
    }

    private fun createDataModel(): NewsListDataModel {
        return NewsListDataModel(requireContext())
    }


    val adapter: NewsListAdapter by lazy {
        createRecyclerAdapter()
    }

    private fun createRecyclerAdapter(): NewsListAdapter {
        return NewsListAdapter(requireContext(), this)
    }

    /**
     * The footer is inflated with recyclerView as parent for layout params. setupRecyclerView
     * first touches it only after recyclerView is assigned.
     */
    val newsFooterView: View by lazy {
        createFooterView()
    }

    private fun createFooterView(): View = LayoutInflater.from(requireContext())
        .inflate(R.layout.furniture_footer, recyclerView, false)

    private val newsItems = mutableListOf<Any>()

    private val gson: Gson by lazy {
        createGson()
    }

    companion object {
        private fun createGson(): Gson {
            return Gson()
        }
    }

    private fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    /**
     * Only acts while the layout shows it is refreshing. It hides the "no more data" text and
     * pushes the emptied list to the adapter. Then it posts reloadData with zero delay, so the
     * request runs on a later main-loop pass, after this callback returns.
     */
    private fun onRefresh(swipeRefreshLayout: SwipeRefreshLayout) {
        if (swipeRefreshLayout.isRefreshing) {
            newsFooterView.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
            items.clear()
            (recyclerView?.adapter as? NewsListAdapter)?.updateItems(items) // clear the shown list before the fresh data arrives
            Handler(Looper.getMainLooper()).postDelayed({
                reloadData()
            }, 0)
        }
    }

    private fun reloadData() {
        // The true flag goes to requestData and is later checked in didBaseTableViewSuccess, which
        // scrolls back to the top.
        isRefreshing = true
        dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
    }

    private fun bindViewModel() {
        binding.setViewModel(basicViewModel)
        binding.lifecycleOwner = this
    }

    private fun setupRecyclerView() {
        recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_news)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(true)

            val newsAdapter = this@NewsListTableViewController.adapter
            newsAdapter.setFooterView(newsFooterView)
            adapter = newsAdapter

            // No item animator, so item changes appear without change animations.
            itemAnimator = null
        }
        // The base class gets the same footer instance that the adapter shows.
        footerView = newsFooterView
    }

    private fun logItems(list: List<Any>) {
        println(tag + " - itemsLive: " + list.size)
    }

    private fun setupListeners() {
        binding.btnTop.setOnClickListener { scrollToTop() }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstPos: Int
                // On the top of the list the button is hidden
                if (!recyclerView.canScrollVertically(-1)) {
                    if ((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                        binding.btnTop.visibility = View.GONE
                        return
                    }
                }
                // If scrolling up
                else if (dy < 0) {
                    firstPos = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // In the first 2 positions the button is hidden
                    if (firstPos < 2) {
                        binding.btnTop.visibility = View.GONE
                        return
                    }
                }
                // If scrolling down
                else if (dy > 0) {
                    val layoutManager: LinearLayoutManager =
                        recyclerView.layoutManager as LinearLayoutManager
                    var visibleItemCount = 0
                    if (recyclerView.layoutManager != null) {
                        visibleItemCount = recyclerView.layoutManager!!.childCount
                    }
                    var totalItemCount = 0
                    if (recyclerView.layoutManager != null) {
                        totalItemCount = recyclerView.layoutManager!!.itemCount
                    }
                    // Despite its name, this holds the last visible position.
                    val firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    firstPos = layoutManager.findFirstVisibleItemPosition()
                    // Loading needs both hasMoreData and a next page that is neither "" nor "null".
                    if (hasMoreData && (dataModel.nextPage != "" && dataModel.nextPage != "null")) {
                        // Loads the next page near the end of the list. With 40 items, 40/8 is 5
                        // by integer division, so the threshold is 35. Six attached children with
                        // the last visible item at 29 give 35 >= 35, which triggers a load.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - totalItemCount / 8) {
                            newsFooterView.findViewById<TextView>(R.id.footerNoMoreData).visibility =
                                View.GONE
                            newsFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                                View.VISIBLE

                            // Blocks more requests from later scroll events until hasMoreData is
                            // set true again. isRefreshing false marks this request as a next-page
                            // load, not a reload.
                            hasMoreData = false // pause loading more data
                            isRefreshing = false

                            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
                        }
                    }
                    // The top button appears once scrolling down moves the first visible position
                    // past 1.
                    if (firstPos > 1) binding.btnTop.setVisibility(View.VISIBLE)
                }
            }
        })
        // The local copy lets the nullable property be smart-cast for the calls below.
        val layout = swipeRefreshLayout
        if (layout != null) {
            setSwipeRefreshDistance(layout)
            layout.setColorSchemeResources(R.color.color_green)
            layout.setOnRefreshListener { onRefresh(layout) }
        }
    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        println("$tag -------------------------------------------------------- done:$done")
        // Returns early when detached, because the resources lookups below need an attached
        // fragment.
        if (!isAdded) return
        // show the 'no more result' in the footer
        if (items.size > 0) {
            newsFooterView.findViewById<TextView>(R.id.footerNoMoreData).apply {
                text = String.format(resources.getString(R.string.list_no_more_data), resources.getString(dataNameRes))
                visibility = View.VISIBLE
            }
            newsFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
        }

        // The cat_ids criterion is split back into a list, e.g. "3,7" becomes ["3","7"]. An empty
        // value gives [""].
        criteria?.firstOrNull { it.first == "cat_ids" }?.second?.split(",")?.let { catIdList ->
            (recyclerView?.adapter as? NewsListAdapter)?.setCatIds(catIdList)
        }


        // Only a pull-to-refresh reload sets isRefreshing true. The load-more path clears it, so
        // paging keeps the scroll position.
        if (isRefreshing){
            recyclerView?.scrollToPosition(0)
        }
    }
}
