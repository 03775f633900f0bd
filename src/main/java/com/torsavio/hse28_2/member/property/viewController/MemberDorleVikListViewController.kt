/*
 * Shows a paged, pull-to-refresh list of ChangeLogItem rows for one pick agent on top of
 * BaseTableViewController2, which owns items, criteria, the refresh flags and the dataModel that
 * fetches pages and reports back through didBaseTableViewSuccess. Setup runs in order: onCreate
 * reads arguments and seeds criteria, onCreateView wires the data model, delegates and shared item
 * list into the base class, and onViewCreated sets up the toolbar, then binds the view model,
 * RecyclerView and listeners only once the stored config shows loginStatus 1. New pages are
 * requested from the scroll listener near the list end and from didBaseTableViewSuccess after a
 * load.
 */
package com.torsavio.hse28_2.member.property.viewController

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.BasicViewModelBinding2
import changelog.ChangeLogItem
import com.baidu.mobstat.StatService
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.createAlertDialog
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.member.property.model.DorleVikDataModel
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import hk.com.squarefoot.app.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listing2.BaseTableViewController2
import api.model.MemberStatus
import prefs.AppPreferences
import app.usage.DorleVikAdapter
import app.user2.UserInfosItemList

/**
 * Serves as both the data-model delegate and the table delegate of its own base class, so results
 * from dataModel arrive in didBaseTableViewSuccess on this instance.
 */
class MemberDorleVikListViewController : BaseTableViewController2(),
    Base_DataModelDelegate, Base_TableViewControllerDelegate {

    /**
     * Used as the Log tag, as the Baidu page name in onPause and onResume, and with a suffix as
     * the screen-view name.
     */
    val logTag = "MemberDorleVikListVC"

    /**
     * Read from the pick_agent_id argument in onCreate; it is the first pair of every criteria
     * list built here and part of the download file name, where null prints as the text null.
     */
    private var pickAgentId: String? = null
    private lateinit var binding: BasicViewModelBinding2
    /**
     * Stays null until a successful load parses the dorleVikUserList preference; while null the
     * filter sheet offers only the All row.
     */
    private var userList: UserInfosItemList? = null

    private var recyclerView: RecyclerView? = null
    private var topButton: Button? = null
    private var toolbarBackView: RelativeLayout? = null
    private var toolbarTitleView: TextView? = null
    private var toolbarRightIcon: ImageView? = null
    private var toolbarRightSubIcon: ImageView? = null
    /**
     * Null or "0" means no single user is chosen and the All row is highlighted; otherwise it
     * holds the userId of the highlighted row.
     */
    private var selectedUserId: String? = null
    /**
     * Overwritten from arguments in onCreate; when false the user icon stays hidden, so the filter
     * sheet cannot be opened.
     */
    private var allowSelectUser = true

    /**
     * Backs the base class items list through the cast in onCreateView, so items.clear() empties
     * this list too.
     */
    private val dataList: MutableList<ChangeLogItem> = mutableListOf()

    companion object {
        // Stores both values in the arguments Bundle so onCreate can read them back, including
        // after the system recreates the fragment.
        @JvmStatic
        fun newInstance(
            pick_agent_id: String,
            allowSelectUser: Boolean = true
        ) = MemberDorleVikListViewController().apply {
            arguments = Bundle().apply {
                putString("pick_agent_id", pick_agent_id)
                putBoolean("allowSelectUser", allowSelectUser)
            }
        }
    }

    /**
     * Set true when didBaseTableViewSuccess sends its one follow-up page request, so later
     * successes do not repeat it; the swipe refresh and the All row set it back to false.
     */
    var loadingMore = false

    /**
     * Parsed from AppConfig.config in onViewCreated; only loginStatus is read.
     */
    private var loginInfo: MemberStatus? = null

    /**
     * Pops only while attached, because parentFragmentManager throws once the fragment is no
     * longer tied to a fragment manager.
     */
    private val popAction: () -> Unit = {
        if (isAdded) {
            parentFragmentManager.popBackStack()
        }

    }

    /**
     * Returns true only when write access is already granted; otherwise it starts the system
     * request with request code 28 and returns false at once, so the current save is skipped and
     * the user must start the download again after granting.
     */
    private fun checkStoragePermission(): Boolean {
        if (ContextCompat.checkSelfPermission(requireContext(), WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(WRITE_EXTERNAL_STORAGE),
                28
            )
            return false
        }
        return true
    }

    /**
     * Returns a lambda so the dialog button can run it later. Nothing is downloaded when a file of
     * that name already exists at the fixed Downloads path; otherwise the bytes are fetched and
     * written through MediaStore on Android Q and later, or straight into the public Downloads
     * folder on earlier versions.
     */
    private fun downloadAction(downloadUrl: String, fileName: String): () -> Unit = {
        Log.i(logTag, "downloadUrl:$downloadUrl")
        val saveFile = File("/storage/emulated/0/${Environment.DIRECTORY_DOWNLOADS}", fileName)
        Log.i(logTag, "file exists:${saveFile.exists()}")
        if (!saveFile.exists()) {
            ServerRequest().fetchBytes(downloadUrl) {
                // The fetch completes later, so the result is dropped if the fragment was detached
                // or its view destroyed meanwhile; requireContext and requireView below would
                // throw otherwise.
                if (!isAdded || view == null) return@fetchBytes
                val imageBytes = it
                if (imageBytes != null) {
                    val imageFile = saveFile
                    // From Q on the file is created as a MediaStore Downloads row placed by
                    // RELATIVE_PATH, a route that needs no storage permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val resolver = requireContext().contentResolver
                        val contentValues = ContentValues().apply {
                            put(MediaStore.MediaColumns.DISPLAY_NAME, imageFile.name)
                            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                        }

                        val uri = resolver?.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                        Log.i(logTag, "uri:$uri")
                        // A null uri means the insert failed; then nothing is written and no
                        // message is shown.
                        if (uri != null) {
                            try {
                                resolver.openOutputStream(uri)?.use {
                                    it.write(imageBytes)
                                    it.flush()
                                }
                                Snackbar
                                    .make(requireView(),
                                        R.string.payment_history_download_finish,
                                        3000)
                                    .show()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                Log.e(logTag, "Error to save image.")
                                // Removes the half-written row so an incomplete file does not stay
                                // in Downloads.
                                resolver.delete(uri, null, null)
                                Snackbar
                                    .make(requireView(),
                                        R.string.payment_history_download_fail,
                                        3000)
                                    .show()
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            // Below Q the direct write needs WRITE_EXTERNAL_STORAGE; when it has
                            // to be requested, this download is dropped.
                            if (checkStoragePermission()) {
                                val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                if (!downloadDir.exists()) {
                                    downloadDir.mkdir()
                                }
                                val file = File(downloadDir, imageFile.name)

                                try {
                                    // use closes the stream even when write throws; this path
                                    // reports success or failure only in the log.
                                    FileOutputStream(file).use { fos ->
                                        fos.write(imageBytes)
                                        fos.flush()
                                    }
                                    Log.d(logTag, "INVOICE saved successful.")
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    Log.e(logTag, "Error to save image.")
                                }
                            }

                        }

                    }
                } else {
                    // Null bytes mean the fetch failed, reported with the same message as a failed
                    // write on Q and later.
                    Snackbar
                        .make(requireView(),
                            R.string.payment_history_download_fail,
                            3000)
                        .show()
                }
            }
        }

    }

    /**
     * Must run after setupRecyclerView, since recyclerView is null before that and the safe calls
     * here would do nothing.
     */
    private fun setupListeners() {
        // Returns to the first row; the button's visibility is managed by the scroll listener
        // below.
        topButton?.setOnClickListener {
            recyclerView?.scrollToPosition(0)
        }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Log.i("onScrolled", "dx:${dx}  dy:${dy}")
                val canScrollUp = recyclerView.canScrollVertically(-1)

                // At the very top the button is hidden, with the first visible position confirming
                // that row 0 is on screen.
                if (!canScrollUp) {
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()

                    if (firstVisibleItemPosition == 0) {
                        binding.button.visibility = View.GONE
                    }
                } else {
                    // Scrolling up hides the button once row 0 or 1 is the first visible row.
                    if (dy < 0) {
                        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                        // User is scrolling up
                        if (firstVisibleItemPosition < 2) {
                            binding.button.visibility = View.GONE
                        }
                    } else if (dy > 0) {
                        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val visibleItemCount = recyclerView.layoutManager!!.childCount
                        val totalItemCount = recyclerView.layoutManager!!.itemCount
                        val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                        // Load-more fires only while the base class reports more data and
                        // dataModel.nextPage holds a page marker that is neither empty nor the
                        // text "null".
                        if (hasMoreData) {
                            if (dataModel.nextPage != "" && dataModel.nextPage != "null") {
                                // Leaves about an eighth of the list unseen: with 40 items the
                                // threshold is 40 - 40/8 = 35, so 8 visible children plus last
                                // visible position 27 make 35 and trigger the request; below 8
                                // items the integer division gives 0 and the threshold is the full
                                // count.
                                val loadMoreThreshold =
                                    totalItemCount - totalItemCount / 8
                                if (visibleItemCount + lastVisibleItemPosition >= loadMoreThreshold) {
                                    footerRowView.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                                    // The footer swaps its no-more-data text for the spinner while
                                    // the page loads.
                                    footerRowView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.VISIBLE
                                    // Clearing hasMoreData before the request stops later scroll
                                    // events from sending duplicate page requests for this same
                                    // page; isRefreshing false makes it a non-refresh request.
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
                        // Any downward scroll past row 0 shows the top button.
                        if (firstVisibleItemPosition > 0) {
                            binding.button.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
        swipeRefreshLayout?.apply {
            setSwipeRefreshDistance(this)
            setColorSchemeResources(R.color.color_green)
            // Acts only when the inherited isRefreshing flag is already true; it then drops the
            // loaded rows, resets loadingMore so didBaseTableViewSuccess may send its follow-up
            // request again, and requests from the start.
            setOnRefreshListener {
                if (isRefreshing) {
                    loadingMore = false
                    items.clear()
                    recyclerView?.adapter?.notifyDataSetChanged()
                    // A zero delay still defers the request to the next pass of this thread's
                    // message loop, after the adapter has been told the list is empty.
                    val handler = Handler()
                    handler.postDelayed({
                        this@MemberDorleVikListViewController.isRefreshing = true
                        dataModel.requestData(
                            this@MemberDorleVikListViewController.isRefreshing,
                            criteria,
                            isStoreHistory,
                            historyDefaults
                        )
                    }, 0)
                }
            }
        }
    }

    /**
     * Called only after login is confirmed; the lifecycleOwner lets observable data bound in the
     * layout follow this fragment's lifecycle.
     */
    private fun setupBinding() {
        binding.setViewModel(basicViewModel)
        binding.lifecycleOwner = this
    }

    /**
     * The footer is attached to the adapter before the adapter is set on the list, and the same
     * footer view is handed to the base class through footerView so both refer to one instance.
     */
    private fun setupRecyclerView() {
        recyclerView = requireView().findViewById(R.id.rv_member_garvinex_usage)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.apply {
            // Set the fixed size of the RecyclerView if it's known
            setHasFixedSize(true)
            this@MemberDorleVikListViewController.adapter.apply {
                setFooterView(footerRowView)
            }
            adapter = this@MemberDorleVikListViewController.adapter

            // Set the item animator to null if not needed
            itemAnimator = null
        }
        footerView = footerRowView
    }

    /**
     * These lazy values call requireContext, so first access must come after attachment;
     * onCreateView reads propertyModel first, and setupRecyclerView first reads the adapter and
     * footer.
     */
    val propertyModel by lazy { createPropertyModel() }
    private val basicViewModel: BasicViewModel by viewModels()
    val adapter: DorleVikAdapter by lazy { createAdapter() }

    val footerRowView by lazy { createFooterView() }

    private fun createPropertyModel(): DorleVikDataModel {
        return DorleVikDataModel(requireContext())
    }

    private fun createAdapter(): DorleVikAdapter {
        return DorleVikAdapter(requireContext(), this)
    }

    /**
     * Inflated against recyclerView so its layout parameters are read, but not attached; the
     * adapter places it as the list footer.
     */
    private fun createFooterView(): View {
        return LayoutInflater.from(requireContext())
            .inflate(R.layout.furniture_footer, recyclerView, false)
    }

    /**
     * Shared by didBaseTableViewSuccess to parse the stored user list.
     */
    private val gson = Gson()

    /**
     * Builds the sheet anew on each call from the current userList and selectedUserId, so the
     * highlight reflects the last choice; each row click rewrites criteria, clears the list, posts
     * a refresh request and dismisses the sheet.
     */
    private fun createFilterSheetAction(): () -> Unit = {
        val bottomSheetView = layoutInflater.inflate(R.layout.fragment_bottom_sheet_dialog, null)
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(bottomSheetView)

        val linearLayout = bottomSheetView.findViewById<LinearLayout>(R.id.ll_list)
        val tv1 = TextView(context)
        val outValue = TypedValue()

        tv1.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        tv1.setBackgroundResource(outValue.resourceId)

        tv1.textSize = 18.0f
        tv1.text =getString(R.string.common_all)
        if (selectedUserId=="0" || selectedUserId==null){
            // Null and "0" both count as All, so All is highlighted before any user has been
            // picked.
            tv1.setTextColor(requireContext().getColor(R.color.color_hse28green))
        }else{
            tv1.setTextColor(requireContext().getColor(R.color.color_black))
        }
        val spacingPx = 12
        tv1.setPadding(spacingPx.dpToPx(requireContext()), spacingPx.dpToPx(requireContext()), spacingPx.dpToPx(requireContext()), spacingPx.dpToPx(requireContext()))

        tv1.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Criteria is rebuilt with two pairs, the agent id and a user id of "0"; the safe
                // casts leave it unchanged if it is not a mutable list, though onCreate always
                // sets it to one.
                selectedUserId = "0"
                (criteria as? MutableList<Pair<String, String>>)?.clear()
                (criteria as? MutableList<Pair<String, String>>)?.add(Pair("pick_agent_id",pickAgentId ?: ""))
                (criteria as? MutableList<Pair<String, String>>)?.add(Pair("garvinex_log_pick_userid","0"))
                // Old rows are removed from the screen before the new request is sent.
                items.clear()
                recyclerView?.adapter?.notifyDataSetChanged()
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    // Unlike the per-user rows, this row also resets loadingMore, so the follow-up
                    // page request can run again after the new first page.
                    loadingMore = false
                    isRefreshing = true
                    dataModel.requestData(
                        isRefreshing,
                        criteria,
                        isStoreHistory,
                        historyDefaults,
                    )
                }, 0)
                dialog.dismiss()

            }
        })
        linearLayout.addView(tv1)

        userList?.let {
            // Adds one row per stored user, in list order, after the All row.
            for(item in it){
                val outValue = TypedValue()
                val tv = TextView(context)

                tv.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                tv.setBackgroundResource(outValue.resourceId)

                tv.textSize = 18.0f

                // Compares by userId, the same value stored in selectedUserId on click.
                if (selectedUserId==item.dataRender.userId){
                    tv.setTextColor(requireContext().getColor(R.color.color_hse28green))
                }else{
                    tv.setTextColor(requireContext().getColor(R.color.color_black))
                }

                // The label is the name with the id in brackets, for example userName A and userId
                // 7 give A(7); an empty name shows only the id.
                if(item.dataRender.userName.isNotEmpty()){
                    tv.text = "${item.dataRender.userName}(${item.dataRender.userId})"
                }else{
                    tv.text = item.dataRender.userId
                }

                tv.setPadding(spacingPx.dpToPx(requireContext()), spacingPx.dpToPx(requireContext()), spacingPx.dpToPx(requireContext()), spacingPx.dpToPx(requireContext()))
                tv.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(view: View) {
                        Log.i(logTag,"user: $item")
                        // Same rewrite as the All row, but with this user's id as
                        // garvinex_log_pick_userid.
                        selectedUserId = item.dataRender.userId
                        (criteria as? MutableList<Pair<String, String>>)?.clear()
                        (criteria as? MutableList<Pair<String, String>>)?.add(Pair("pick_agent_id",pickAgentId ?: ""))
                        (criteria as? MutableList<Pair<String, String>>)?.add(Pair("garvinex_log_pick_userid",item.dataRender.userId))
                        items.clear()
                        recyclerView?.adapter?.notifyDataSetChanged()
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            isRefreshing = true
                            dataModel.requestData(
                                isRefreshing,
                                criteria,
                                isStoreHistory,
                                historyDefaults,
                            )
                        }, 0)
                        dialog.dismiss()

                    }
                })
                linearLayout.addView(tv)
            }
        }
        dialog.show()
    }

    /**
     * Called by the data model after each successful load; it returns early once the fragment is
     * detached.
     */
    override fun didBaseTableViewSuccess(done: Boolean) {
        if (!isAdded){
            return
        }
        // With rows loaded the footer shows list_no_more_data filled with the dataNameRes string
        // and hides the spinner; with no rows the footer text is hidden.
        if (items.size > 0) {
            footerRowView.apply {
                val view = findViewById<TextView>(R.id.footerNoMoreData)
                view.text = String.format(view.resources.getString(R.string.list_no_more_data), view.resources.getString(dataNameRes))
                view.visibility = View.VISIBLE
                findViewById<View>(R.id.footerProgressBar).visibility = View.GONE
            }
        } else {
            footerRowView.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
        }
        // A refresh or filter change returns to the top so the new first page starts in view.
        if (isRefreshing) {
            recyclerView?.scrollToPosition(0)
        }
        // After a load leaving 10 or more rows, one more page is requested at once without waiting
        // for a scroll; loadingMore then stays true, so this happens once per reset rather than
        // after every load.
        if (!loadingMore) {
            if (items.size >= 10) {
                loadingMore = true
                dataModel.requestData(
                    isRefresh = false,
                    criteria = criteria,
                    isStoreHistory = isStoreHistory,
                    historyDefaultsKey = historyDefaults
                )
            }
        }
        // Reloads the user list from preferences after each load so the filter sheet uses the
        // latest stored JSON; the work runs on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            val userJson = AppPreferences.getString("dorleVikUserList")
            userList = gson.fromJson(userJson.toString(), UserInfosItemList::class.java)
            withContext(Dispatchers.Main) {
            }
        }
    }

    /**
     * A non-null savedInstanceState means the system recreated this fragment; it then pops the
     * back stack immediately instead of restoring its state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            parentFragmentManager.popBackStackImmediate()
        }
        // Arguments are null when the fragment was not made by newInstance; then pickAgentId stays
        // null and allowSelectUser keeps its default true.
        arguments?.let {
            pickAgentId = it.getString("pick_agent_id")
            allowSelectUser = it.getBoolean("allowSelectUser")
        }
        // Criteria starts with only the agent id; the filter sheet replaces it with two pairs
        // later.
        criteria = mutableListOf(Pair("pick_agent_id", pickAgentId ?: ""))
        // Tied to this fragment's lifecycle, so back presses reach popAction only while it is at
        // least started.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                popAction()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Points the base class at this fragment's data model, delegates and dataList before
        // super.onCreateView runs; the unchecked cast lets the base class treat the ChangeLogItem
        // list as MutableList<Any> while both share one list object.
        super.dataModel = propertyModel
        dataModel.delegate = this
        super.tableDelegate = this
        super.items = dataList as MutableList<Any>
        super.dataQuantifierRes = R.string.list_dataQuantifier
        super.dataNameRes = R.string.list_dataName

        super.viewModel = basicViewModel
        // The binding root is returned as the fragment view; the base class result from
        // super.onCreateView is not used.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_member_garvinex_usage_list_view_controller, container, false
        )
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onDestroy() {
        // Passes this fragment and its container id to removeFragmentById before the base class is
        // destroyed.
        removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Page-end tracking pairs with onPageStart in onResume by logTag and runs only when the
        // baiduAnalytics preference is true.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, "${logTag}_onResume")
        // Matches the onPageEnd call in onPause, under the same preference check.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)

        // Base-class views are assigned here, before the login check below enables the list.
        this.swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        this.emptyMessageView = view.findViewById(R.id.tv_data_not_found)
        topButton = view.findViewById(R.id.btnTop)
        toolbarTitleView = requireView().findViewById(R.id.tv_tool_bar_title)
        toolbarBackView = requireView().findViewById(R.id.rl_tool_bar_back)
        toolbarRightIcon = requireView().findViewById(R.id.iv_tool_bar_right_icon)
        toolbarRightSubIcon = requireView().findViewById(R.id.iv_tool_bar_right_sub_icon)
        // Both toolbar icons get the same treatment: wrapped for tinting, sized to their minimum
        // bounds and tinted black.
        val iconUserDownload = requireContext().getDrawable(R.drawable.microsoft_excel)
        if (iconUserDownload != null) {
            val wrappedIconUserDownload = DrawableCompat.wrap(iconUserDownload)

            wrappedIconUserDownload.setBounds(
                0,
                0,
                wrappedIconUserDownload.minimumWidth,
                wrappedIconUserDownload.minimumHeight
            )
            DrawableCompat.setTint(
                wrappedIconUserDownload,
                ContextCompat.getColor(requireContext(), R.color.color_black)
            )
            toolbarRightIcon?.setImageDrawable(wrappedIconUserDownload)
        }
        val iconUser = requireContext().getDrawable(R.drawable.user)
        if (iconUser != null) {
            val wrappedIconUser = DrawableCompat.wrap(iconUser)
            wrappedIconUser.setBounds(
                0,
                0,
                wrappedIconUser.minimumWidth,
                wrappedIconUser.minimumHeight
            )
            DrawableCompat.setTint(
                wrappedIconUser,
                ContextCompat.getColor(requireContext(), R.color.color_black)
            )
            toolbarRightSubIcon?.setImageDrawable(wrappedIconUser)
        }
        // The download icon always shows; the user icon and its filter sheet only when
        // allowSelectUser is true.
        toolbarRightIcon?.visibility = View.VISIBLE
        if (allowSelectUser) {
            toolbarRightSubIcon?.visibility = View.VISIBLE
            toolbarRightSubIcon?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    createFilterSheetAction().invoke()
                }
            })
        }
        toolbarRightIcon?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                // The name has the form plan_<pickAgentId>_<14-digit timestamp>.xlsx, the
                // timestamp formatted with the device's default locale.
                val sdf_filename = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                val filename = "plan_${pickAgentId}_${sdf_filename.format(Date())}.xlsx"
                val dialog: AlertDialog = AlertDialog.Builder(requireContext()).create()
                dialog.setTitle(getString(R.string.payment_history_download) + getString(R.string.member_property_plan_garvinex_usage) + "?")
                dialog.setMessage(filename)
                // Confirm reads the download URL from settings at
                // property.apiUrls.garvinex_log_excel; if either JSON object is absent the
                // download does not start.
                dialog.setButton(
                    AlertDialog.BUTTON_POSITIVE, getString(R.string.common_confirm)
                ) { _, _ ->
                    AppConfig.settings.optJSONObject("property")?.optJSONObject("apiUrls")
                        ?.optString("garvinex_log_excel")?.let {
                            downloadAction(it, filename).invoke()
                        }
                }
                dialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE, getString(R.string.common_cancel)
                ) { _, _ -> }
                dialog.show()
            }
        })
        
        // The progress bar is shown while the login check below runs.
        progressBar = binding.progressBar

        progressBar?.visibility=View.VISIBLE
        toolbarTitleView?.text = getString(R.string.member_property_plan_garvinex_usage)
        toolbarBackView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                popAction()
            }
        })
        // The config JSON is parsed off the main thread, then setup moves back to Main; only
        // loginStatus 1 enables binding, the list and its listeners, and any other status shows a
        // dialog whose confirm pops the fragment.
        CoroutineScope(Dispatchers.Default).launch {
            val mapper = Gson()
            loginInfo = mapper.fromJson(AppConfig.config.toString(), MemberStatus::class.java)
            withContext(Dispatchers.Main) {
                if(loginInfo?.loginStatus == 1){
                    // The view can be destroyed while parsing runs; setting up then would fail in
                    // requireView.
                    if (this@MemberDorleVikListViewController.view == null) return@withContext
                    setupBinding()
                    setupRecyclerView()
                    setupListeners()
                } else {
                    // The dialog needs an attached fragment for requireContext and getString.
                    if (isAdded) {
                        this@MemberDorleVikListViewController.createAlertDialog(
                            context =requireContext(),
                            message = getString(R.string.member_please_login),
                            yesTitle = getString(R.string.common_confirm),
                            yesAction = popAction,
                        )
                    }
                }

            }
        }
    }
}
