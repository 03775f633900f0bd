/*
 * Shows a paged, pull-to-refresh list of comments of one of two kinds, chosen by the "type"
 * argument, on top of the BaseTableViewController list machinery. onCreate turns the type into the
 * request criteria and hooks up back handling. onCreateView builds the data model and adapter and
 * hands them to the base class. onViewCreated binds the views and wires the header, list and
 * listeners. Every load goes through dataModel.requestData, and results come back through
 * didBaseTableViewSuccess and didRefresh, which update the footer and may fire one extra load.
 */
package app.commentlist

import app.swipe.ActionRunner
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.CommentListBinding
import app.listing2.BaseTableViewController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import app.listing2.ListRequestState
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.getStringWithFallback
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.member.comment.adapter.CommentListAdapterDelegate
import com.torsavio.hse28_2.member.comment.model.CommentListDataModel
import changelog.ChangeLogItem
import comment.list.CommentListAdapter
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class CommentListFragment : BaseTableViewController(), Base_DataModelDelegate,
    BaseTableViewControllerDelegate, CommentListAdapterDelegate {

    private var selectedTag: String? = null
    private var selectedValue: String? = null

    /**
     * Backing list for the rows; onCreateView hands this same object to the base class as items,
     * so clearing either name empties the one list.
     */
    private val commentItems: MutableList<ChangeLogItem> = mutableListOf()
    private var recyclerView: RecyclerView? = null
    private var dataModel2: CommentListDataModel? = null
    private var commentAdapter: CommentListAdapter? = null

    private var _binding: CommentListBinding? = null
    /**
     * Valid only between onCreateView setting _binding and onDestroyView nulling it; any access
     * outside that window throws.
     */
    private val b get() = _binding!!

    /**
     * Limits the extra top-up load in didBaseTableViewSuccess to one per load cycle;
     * pull-to-refresh resets it so each refresh gets its own top-up.
     */
    private var autoLoadTriggered = false

    /**
     * Created in setupHeader and removed both on back navigation and in onDestroyView, so it never
     * outlives the view.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    companion object {
        @JvmStatic
        fun newInstance(param1: String): CommentListFragment {
            val fragment = CommentListFragment()
            val bundle = Bundle()
            bundle.putString("type", param1)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Fallback when no "type" argument is given; it picks the owner title in setupHeader and is
     * sent as the "action" criterion.
     */
    private var commentType: String = "get_comment_owner"
    val logTag = "CommentListVC"

    /**
     * A getter, so each access builds a new lambda instance; the isAdded check keeps
     * parentFragmentManager from being touched once the fragment is detached.
     */
    private val onBackPressed: () -> Unit
        get() = {

            if (isAdded) {
                // Both entries are cleared before the fragment leaves the screen.
                AppPreferences.put("appEntry", "")
                AppPreferences.put("appSubEntry", "")

                // The listener is removed before popping so it does not react to this fragment's
                // own removal.
                backStackListener?.let { listener ->
                    parentFragmentManager.removeOnBackStackChangedListener(listener)
                }

                parentFragmentManager.popBackStack()
            }
        }

    private fun setupListeners() {
        b.btnTop.setOnClickListener {
            b.rvCommentList.scrollToPosition(0)
        }

        // Scroll listener
        b.rvCommentList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override
            fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false only when the list cannot move further up, that
                // is, at the very top.
                if (!recyclerView.canScrollVertically(-1)) {
                    // At top
                    val lm = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
                    if (lm.findFirstVisibleItemPosition() == 0) {
                        b.btnTop.visibility = View.GONE
                    }
                } else if (dy < 0) {
                    // Scrolling up
                    val lm = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
                    // While scrolling up, the button is hidden once the first or second row is the
                    // first visible one.
                    if (lm.findFirstVisibleItemPosition() < 2) {
                        b.btnTop.visibility = View.GONE
                    }

                } else if (dy > 0) {
                    // Scrolling down
                    val lm = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager

                    // The !! throws if no layout manager is set; setupRecyclerView sets one before
                    // this listener is added.
                    val childCount = recyclerView.layoutManager?.childCount!!
                    val totalCount = recyclerView.layoutManager?.itemCount!!
                    val lastVisible = lm.findLastVisibleItemPosition()
                    val firstVisible = lm.findFirstVisibleItemPosition()

                    // The next page is requested only while hasMore is set and nextPage is neither
                    // empty nor the literal text "null".
                    if (hasMore && (dataModel.nextPage != "" && dataModel.nextPage != "null")) {
                        // Example: with 80 items the threshold is 80 - 10 = 70, so 10 attached
                        // children and a last visible position of 60 give 70, which fires the
                        // request.
                        if (childCount + lastVisible >= totalCount - (totalCount / 8)) {
                            footerView?.findViewById<TextView>(R.id.footerNoMoreData)?.visibility =
                                View.GONE
                            footerView?.findViewById<ProgressBar>(R.id.footerProgressBar)?.visibility =
                                View.VISIBLE

                            // Clearing hasMore first makes later scroll events skip this branch
                            // until hasMore is true again, so one page is not requested several
                            // times.
                            hasMore = false
                            // With reloading false this is a page append, and
                            // didBaseTableViewSuccess does not jump back to the top.
                            reloading = false
                            dataModel.requestData(reloading, criteria, paginated, history)
                        }
                    }

                    if (firstVisible > 1) {
                        b.btnTop.visibility = View.VISIBLE
                    }
                }
            }
        })

        // Swipe refresh
        refreshLayout?.apply {
            setColorSchemeResources(R.color.color_green)
            setOnRefreshListener {
                if (this.isRefreshing) {
                    // Reset so the one-time top-up load can run again after this refresh.
                    autoLoadTriggered = false
                    items.clear()
                    b.rvCommentList.adapter?.notifyDataSetChanged()
                    // The zero delay posts the request to a later pass of the main loop, after the
                    // emptied list has been handed to the adapter.
                    Handler(Looper.getMainLooper()).postDelayed({
                        reloading = true
                        dataModel.requestData(reloading, criteria, paginated, history)
                    }, 0)
                }
            }
        }

    }

    private fun setupRecyclerView() {
        recyclerView = b.rvCommentList

        b.rvCommentList.apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
                requireContext(), androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false
            )

            // Inflated against the RecyclerView for its layout params but not attached; the
            // adapter receives it as its footer.
            val footerViewInfo = LayoutInflater.from(requireContext())
                .inflate(R.layout.list_footer, b.rvCommentList, false)
            footerView = footerViewInfo

            setHasFixedSize(true)

            // The adapter is created in onCreateView, so it exists by now; the let only skips if
            // it were null.
            this@CommentListFragment.commentAdapter?.let {
                footerView?.let { footerView -> it.setFooterView(footerView) }
                it.delegate = this@CommentListFragment
            }

            this.adapter = this@CommentListFragment.commentAdapter

            itemAnimator = null
        }
    }

    // Setup header
    private fun setupHeader() {
        b.commentListToolbar.tvToolBarTitle.apply {
            text = if (commentType == "get_comment_owner") {
                getStringWithFallback(R.string.member_property_comment_owner)
            } else {
                getStringWithFallback(R.string.member_property_comment_others)
            }
        }

        b.commentListToolbar.rlToolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                onBackPressed()
            }
        })

        ActionRunner().register(onBackPressed)

        // Registers the back action again whenever this fragment is the topmost one after a back
        // stack change, such as when a screen above it is popped.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (isAdded) {
                // Get fragments excluding Glide's internal fragment
                val fragments = parentFragmentManager.fragments.filter { fragment ->
                    fragment.tag != "com.bumptech.glide.manager"
                }
                // Tag of the topmost fragment
                val tag1 = fragments.last().tag
                // The check matches only when this fragment was added under the tag held in
                // logTag.
                if (tag1 == logTag) {
                    Log.i(logTag, "$logTag addOnBackStackChangedListener - fragmentIndex isLast:$tag1")
                    ActionRunner().register(onBackPressed)
                }
            }
        }

        // Add listener to the parent fragment manager
        backStackListener?.let {
            if (isAdded) {
                parentFragmentManager.addOnBackStackChangedListener(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            commentType = it.getString("type") ?: "get_comment_owner"
        }

        displayCount = false

        // These criteria are passed with every requestData call in this class.
        this.criteria = listOf("action" to commentType)

        // The callback is bound to this fragment's lifecycle, so the dispatcher drops it when the
        // fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressed()
                }
            })

        // Hide main bottom nav
        val mainNav: View? = activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        mainNav?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A new model and adapter are made on each view creation; the model is cast to the base
        // request type and reports back to this fragment as its delegate.
        this.dataModel2 = CommentListDataModel(requireContext())
        this.commentAdapter = CommentListAdapter(requireContext(), this)
        this.adapter = this.commentAdapter

        this.dataModel = dataModel2 as ListRequestState
        this.dataModel.delegate = this

        this.delegate = this

        // An unchecked cast that shares commentItems with the base class rather than copying it.
        this.items = commentItems as MutableList<Any>
        this.dataQuantifier = R.string.list_dataQuantifier
        this.dataName = R.string.list_dataName

        // Binding
        _binding = CommentListBinding.inflate(inflater, container, false)

        return b.root
    }

    /**
     * View references are dropped in onDestroyView; the remaining references are dropped here
     * when the fragment is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the listener so it cannot run against a fragment whose view is gone.
        backStackListener?.let { listener ->
            parentFragmentManager.removeOnBackStackChangedListener(listener)
        }

        this.recyclerView = null
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()

        selectedTag = null
        selectedValue = null

        this.commentItems.clear()

        this.dataModel2 = null
        this.commentAdapter = null

        this.backStackListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logFragmentScreenView(logTag)

        // Swipe refresh layout
        this.refreshLayout = b.swipeRefreshLayout
        // Empty message
        this.emptyLabel = b.tvDataNotFound

        // Progress Bar
        this.progressBar = b.progressBar
        this.progressBar?.visibility = View.VISIBLE

        // Setup header
        setupHeader()

        // Setup recyclerview
        setupRecyclerView()

        // Setup of listeners
        setupListeners()

        // Reload the data when the view is recreated from a saved state
        if (savedInstanceState != null) {
            // reloading is set so didBaseTableViewSuccess scrolls to the top once the data
            // arrives.
            this.reloading = true
            dataModel.requestData(reloading, criteria, paginated, history)
        }
    }

    /**
     * Updates the footer after each successful load, scrolls to the top after a reload, and may
     * request one extra page.
     */
    override fun didBaseTableViewSuccess(done: Boolean) {
        if (isAdded) {
            val footerInfo = footerView
            footerInfo?.let { it ->

                if (items.size > 0) {
                    // With rows present, the footer shows the "no more data" text built from
                    // dataName and hides its spinner; with no rows, the text is hidden.
                    val tv = it.findViewById<TextView>(R.id.footerNoMoreData)

                    tv.text = String.format(
                        tv.resources.getString(R.string.list_no_more_data),
                        tv.resources.getString(
                            dataName
                        )
                    )
                    tv.visibility = View.VISIBLE

                    it.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
                } else {
                    it.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                }
            }

            if (reloading) {
                recyclerView?.scrollToPosition(0)
            }

            // Example: if the first load returns 6 rows, 6 < 10 and the flag is false, so one more
            // page is requested with reloading false; the flag blocks a further top-up even if the
            // total is still under 10.
            if (!autoLoadTriggered && items.size < 10) {
                autoLoadTriggered = true // only do once
                dataModel.requestData(false, criteria, paginated, history)
            }
        }
    }

    /**
     * Empties the shared list and asks for the data again with reloading set to true.
     */
    override fun didRefresh() {
        this.commentItems.clear()
        dataModel.requestData(true, criteria, paginated, history)
    }
}
