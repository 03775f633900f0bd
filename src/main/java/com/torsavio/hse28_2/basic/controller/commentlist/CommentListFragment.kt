/*
 * A paged, pull-to-refresh list screen built on BaseTableViewController2, with this fragment
 * acting as both data-model and table delegate. onCreateView points the base class at
 * CommentListDataModel2 and at commentList as its items. onViewCreated fills the toolbar, binds
 * BasicViewModel, attaches the adapter and footer, and installs the scroll and refresh listeners.
 * Data-model callbacks then update the footer, fetch one extra page after the first load, and
 * scroll to the top after a refresh. A dial action goes through a runtime-permission round trip
 * keyed by request code 42, and the setters must run before the view is created.
 */
package com.torsavio.hse28_2.basic.controller.commentlist

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import app.listing2.ListRequestState
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel

import app.binding.BasicViewBinding

import app.listing2.BaseTableViewController2

import app.search.AppNavigation

import hk.com.squarefoot.app.R

// The default, the one application that opens this list, also gives the no-argument constructor
// that a recreation calls.
class CommentListFragment(private val application: History.APPLICATION = History.APPLICATION.furniture) : BaseTableViewController2(), Base_DataModelDelegate,
    Base_TableViewControllerDelegate {

        /**
         * Inflated in onCreateView, so any use before that throws because the property is
         * lateinit.
         */
        private lateinit var binding: BasicViewBinding
        private val basicViewModel: BasicViewModel by viewModels()
        private var recyclerView: RecyclerView? = null
        /**
         * title and furnitureId are read once in onViewCreated, and message when the info icon is
         * tapped; cachedFlag is only stored and handed back.
         */
        private var title: String? = null
        private var furnitureId: String? = null
        private var message: String? = null
        private var cachedFlag: Boolean? = null
        private var toolBarBack: RelativeLayout? = null
        private var toolBarTitleView: TextView? = null
        private var toolBarSubTitleView: TextView? = null
        private var toolBarRightIcon: ImageView? = null

        val logTag = "CommentList_TableVC"

        /**
         * The lazy caches its first result, so the first read must happen while the fragment has a
         * context, otherwise null is kept and the cast in onCreateView fails.
         */
        val commentListDataModel: CommentListDataModel2? by lazy {
            context?.let { CommentListDataModel2(it, application) }
        }

        /**
         * Passes this fragment into the adapter, so rows can reach back into it, for example to
         * call requestLoadPermission.
         */
        val adapter: CommentListAdapter? by lazy {
                context?.let { CommentListAdapter(it, this, application) }
            }

            // Initialize the footerView once for reuse
            val commentFooterView: View by lazy {
                // First read inside setupRecyclerView after recyclerView is assigned, so the
                // footer gets that list's layout params without being attached to it.
                LayoutInflater.from(context)
                    .inflate(R.layout.furniture_footer, recyclerView, false)
            }

        /**
         * The same list object becomes the base class's items, so rows the base class adds or
         * clears land here too.
         */
        private val commentList = mutableListOf<Comment>()
        /**
         * True at start and after each swipe refresh; cleared once the follow-up page request in
         * didBaseTableViewSuccess is sent.
         */
        private var needsInitialLoad = true

        private fun setupRecyclerView() {
                recyclerView = view?.findViewById(R.id.rv_check_msg)
                recyclerView?.layoutManager = LinearLayoutManager(context)

                recyclerView?.apply {
                    setHasFixedSize(true)
                    // Inside apply, adapter is the RecyclerView property, so the fragment's lazy
                    // adapter needs the qualified this; the footer is attached before the adapter
                    // is set.
                    adapter = this@CommentListFragment.adapter?.apply {
                        setFooterView(commentFooterView)
                    }
                    // Without an item animator, appended pages and full resets show at once
                    // without change animations.
                    itemAnimator = null
                }

                // The base class's footerView gets the same view the adapter shows.
                footerView = commentFooterView
            }

            private fun setupListeners() {
                recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Only downward scrolls can trigger paging.
                        if (dy > 0) {
                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            val visibleItemCount = recyclerView.layoutManager?.childCount!!
                            val totalItemCount = recyclerView.layoutManager?.itemCount!!
                            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                            // Needs hasMoreData, a nextPage that is neither empty nor the text
                            // "null", and a view within the last eighth of the list. Example: 40
                            // items gives a threshold of 40 - 5 = 35, so first visible 28 plus 7
                            // visible rows fires. With 7 items, 7 / 8 is 0, so the very end must
                            // be visible.
                            if (hasMoreData && (
                                        dataModel.nextPage != "" && dataModel.nextPage != "null"
                                        ) && (visibleItemCount + firstVisibleItem) >= totalItemCount - totalItemCount / 8) {
                                commentFooterView.findViewById<TextView>(R.id.footerNoMoreData).visibility =
                                    View.GONE
                                commentFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility =
                                    View.VISIBLE
                                // Cleared before the request so that further scroll events don't
                                // queue duplicate page loads while hasMoreData stays false.
                                hasMoreData = false
                                // A false flag makes the request an append of the next page rather
                                // than a reload.
                                isRefreshing = false
                                dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
                            }
                        }
                    }
                })

                // swipeRefreshLayout is assigned in onViewCreated before setupListeners runs; if
                // the order were swapped, this block would be skipped.
                swipeRefreshLayout?.apply {
                    setSwipeRefreshDistance(this)
                    setColorSchemeResources(R.color.color_green)
                    setOnRefreshListener {
                        // The gesture does nothing unless isRefreshing is already true when the
                        // listener fires.
                        if (isRefreshing) {
                            // Clearing items empties commentList, and the adapter is told before
                            // any new data arrives.
                            this@CommentListFragment.items.clear()
                            recyclerView?.adapter?.notifyDataSetChanged() // Notify adapter about removed data
                            needsInitialLoad = true // Reset the initial load flag

                            // A zero-delay post runs the reload on a later pass of the current
                            // looper, after the adapter has been notified.
                            Handler().postDelayed({
                                this@CommentListFragment.isRefreshing = true
                                dataModel.requestData(this@CommentListFragment.isRefreshing, criteria, isStoreHistory, historyDefaults)
                            }, 0)
                        }
                    }
                }
            }

        override fun didBaseTableViewSuccess(done: Boolean) {
            if (isAdded) {
                // The footer shows the "no more data" text only when the load is done and
                // hasMoreData is false; the spinner is always hidden.
                commentFooterView.apply {
                    findViewById<TextView>(R.id.footerNoMoreData).apply {
                        visibility = if (done && !hasMoreData) View.VISIBLE else View.GONE
                        // The format string is filled with the string named by dataNameRes.
                        text = String.format(
                            resources.getString(R.string.list_no_more_data).toString(),
                            resources.getString(dataNameRes)
                        )
                    }
                    findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
                }

                // Runs once per first load: if the first page brings 10 rows, the next page is
                // requested at once; with 3 rows the flag stays set and a later success with 4 or
                // more rows triggers it.
                if (needsInitialLoad && items.size >= 4) {
                    // Request the next page once after the first load
                    needsInitialLoad = false // Reset the flag
                    dataModel.requestData(false, criteria, isStoreHistory, historyDefaults)
                }

                // Only the refresh path jumps back to the first row; page appends keep the scroll
                // position.
                if (isRefreshing) {
                    // Scroll to top after data is refreshed
                    recyclerView?.scrollToPosition(0)
                }
            }
        }

        override fun didRecieveDataUpdate(data: List<Any>?, grantTotalCount: String?, vipTotalCount: String?) {
            // The base class handles the data first, then the refresh state is cleared.
            super.didRecieveDataUpdate(data, grantTotalCount, vipTotalCount)
            isRefreshing = false
        }

        override fun didSvrReqFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: AppNavigation?,
            dismissVCOnCancel: Boolean?
        ) {
            // Only the message is shown; errorCode, fatal, redirectTo and dismissVCOnCancel are
            // ignored, and nothing is shown once the fragment is detached.
            if (isAdded) showAlertDialog(
                controller = requireContext(),
                title = resources.getString(R.string.error),
                message = errorMsg
            )
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            activity?.onBackPressedDispatcher?.apply {
                // Bound to this fragment's lifecycle, so the callback is active only while the
                // fragment is started and is removed when it is destroyed.
                addCallback(this@CommentListFragment, object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() { backToPreviousPageIfNeed() }
                })
            }
        }
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // The base class's fields are all assigned before super.onCreateView runs.
            dataModel = commentListDataModel as ListRequestState
            dataModel.delegate = this
            // Setup
            tableDelegate = this
            // An unchecked cast that shares the list object rather than copying it.
            items = this@CommentListFragment.commentList as MutableList<Any>
            dataQuantifierRes = R.string.furniture_dataQuantifier
            dataNameRes = R.string.inputForm_leave_message
            viewModel = basicViewModel
            binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_comment_list_table_view_controller,
                container,
                false
            )
            // The base class's returned view is dropped, and the data-binding root is used
            // instead.
            super.onCreateView(inflater, container, savedInstanceState)
            return binding.root
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Detaches the adapter from the old list; the lazy adapter and footer live on in the
            // fragment and are reused by the next view.
            recyclerView?.adapter = null  // Clear the adapter reference
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ) {
            when (requestCode){
                // The code matches the one passed by requestLoadPermission; only the first result
                // is checked.
                42 -> {
                    if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        println("permission was granted, yay!")
                        permissionCallback?.invoke()
                    } else {
                        println("permission denied, boo! Disable the")
                        // When no rationale is offered after a denial, the system won't prompt
                        // again, so the snackbar's action leads to the app's settings page.
                        if (permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(permissions[0])) {
                            // A custom duration of 5000 ms rather than a preset length.
                            val snackBar = Snackbar.make(
                                requireView(),
                                R.string.common_permission_guide,
                                5000
                            ) // Duration in milliseconds
                                .setAction(R.string.common_confirm) {
                                    openAppSettings()
                                }
                                .setActionTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.color_green_2
                                    )
                                )
                            snackBar.show()
                        }
                    }
                }
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
            toolBarTitleView = requireView().findViewById(R.id.tv_tool_bar_title)
            toolBarSubTitleView = requireView().findViewById(R.id.tv_tool_bar_sub_title)

            toolBarRightIcon = requireView().findViewById(R.id.iv_tool_bar_right_icon)
            toolBarRightIcon?.visibility = View.VISIBLE

            toolBarSubTitleView?.visibility = View.VISIBLE
            toolBarRightIcon?.setImageResource(R.drawable.info)

            toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    backToPreviousPageIfNeed()
                }
            })

            toolBarRightIcon?.setOnClickListener {
                showInfoDialog()
            }

            // The title and id are read only here, so the setters must be called before the view
            // exists; a null id shows as the text "null".
            toolBarTitleView?.text = title
            toolBarSubTitleView?.text = resources.getString(R.string.furniture_id) + ": " + furnitureId
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
            emptyMessageView = view.findViewById(R.id.tv_data_not_found)

            bindViewModel()
            setupRecyclerView()
            setupListeners()

            // The observer only logs the item count.
            basicViewModel.itemsLive.observe(viewLifecycleOwner) { item ->
                println("$logTag - itemsLive: ${item.size}")
            }
        }

        private fun backToPreviousPageIfNeed() {
            if(isAdded) parentFragmentManager.popBackStack() // Return to the previous screen
        }

        /**
         * Holds the action that runs when a code-42 permission result comes back granted.
         */
        private var permissionCallback: (() -> Unit)? = null

        private fun dialPhone(phoneNumber: String) {
            // ACTION_DIAL opens the dialer with the number filled in and doesn't place the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            startActivity(intent)

        }

        /**
         * If the permission is already held, dialing starts at once; otherwise the dial is stored
         * and a code-42 request is sent, and the result arrives in onRequestPermissionsResult.
         */
        fun requestLoadPermission(permission: String, phone: String) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                onCallPermissionGranted(permission, phone)
            } else {
                permissionCallback = { dialPhone(phone) }
                requestPermissions(arrayOf(permission), 42)
            }
        }

        fun onCallPermissionGranted(permission: String, phone: String) {
            // Stores the dial as the callback and runs it at once; the callback stays set
            // afterwards.
            permissionCallback = { dialPhone(phone) }
            permissionCallback?.invoke()
            println("Permission has already been granted")
        }

    private fun showInfoDialog() {
        // The message may be null; the dialog is only shown while the fragment is attached.
        if (context != null) {
            if (this.isAdded) showAlertDialog(
                controller = requireContext(),
                message = message,
                confirmText = resources.getString(R.string.common_confirm))
        }
    }

    private fun openAppSettings() {
        // Opens the system details page for this app's package.
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context?.packageName, null)
            )
        )
    }

    // method to set furnitureId
    fun setFurnitureId(value: String?) {
        furnitureId = value
    }

    // method to get cachedFlag
    fun getCachedFlag(): Boolean? {
        return cachedFlag
    }

    // method to set cachedFlag
    fun setCachedFlag(value: Boolean?) {
        cachedFlag = value
    }

    // method to set message
    fun setMessage(value: String?) {
        message = value
    }

    // method to set title
    fun setTitle(value: String?) {
        title = value
    }

    private fun bindViewModel() {
            with(binding) {
                // Binds the layout's viewModel variable; the fragment, not viewLifecycleOwner, is
                // the lifecycle owner for LiveData in the layout.
                setViewModel(this@CommentListFragment.basicViewModel)
                lifecycleOwner = this@CommentListFragment
            }
        }

    }
