/*
 * A fragment that shows a paged list of cash coupon usage records and can export them as an Excel
 * file. In onCreateView it hands its own data model, item list, view model and itself as table
 * delegate to the base controller, and onViewCreated then wires the toolbar, binding, RecyclerView
 * and listeners. Every full reload follows one pattern: clear items, set isRefreshing to true and
 * post dataModel.requestData to the main looper. Scrolling near the end instead requests the next
 * page with isRefreshing false. The data model reports back through didBaseTableViewSuccess, which
 * updates the footer and, on a full reload, the adapter. Criteria survive recreation as JSON in
 * the saved instance state, and didDownloadExcel builds a download URL from config, asks for
 * confirmation and writes the returned bytes into the public Downloads folder.
 */
package com.torsavio.hse28_2.member.cashcoupon.controller

import android.content.ContentResolver
import android.content.ContentValues
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.binding.CashCouponUsageRecordBinding
import app.binding2.CashCouponUsageRecordListAdapter
import app.listing2.BaseTableViewController2
import app.recyclerview.attachDirectionLock
import app.user.UsageRecordListItem
import prefs.AppPreferences

import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.member.cashcoupon.adapter.CashCouponUsageRecordListAdapterDelegate
import com.torsavio.hse28_2.member.cashcoupon.model.CashCouponUsageRecordDataModel

import hk.com.squarefoot.app.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as its own table delegate, data model delegate and adapter delegate, so list results,
 * criteria changes, refresh requests and the Excel export all come back to this class. The state
 * it works on (items, criteria, dataModel, isRefreshing, hasMoreData, footerView and similar)
 * belongs to the base controller and is shared with it.
 */
class CashCouponUsageRecordController : BaseTableViewController2(), Base_TableViewControllerDelegate,
    Base_DataModelDelegate, CashCouponUsageRecordListAdapterDelegate {


    /**
     * param1 and param2 are read from the arguments in onCreate, and only when there is no saved
     * state.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onCreateView and cleared in onDestroyView, so getBinding() throws if it is called
     * outside the view's lifetime, for example from a late callback.
     */
    private var binding: CashCouponUsageRecordBinding? = null

    private val logTag = "CashCouponUsageRecordVC"
    /**
     * The same list object is given to the base as items in onCreateView, so every items.clear()
     * in this class empties this list.
     */
    private var usageItems: MutableList<UsageRecordListItem> = mutableListOf()
    private var criteriaList: MutableList<Pair<String, String>> = mutableListOf()
    private val gson: Gson by lazy { Gson() }

    private val basicViewModel: BasicViewModel by viewModels()

    /**
     * Inflated with the RecyclerView as parent only to get layout params, without attaching it. It
     * needs a live binding on first access, which happens in setupRecyclerView. The one instance
     * serves as both the adapter footer and the base footerView.
     */
    private val usageFooterView: View by lazy {
        LayoutInflater.from(context).inflate(
            R.layout.furniture_footer,
            binding!!.recyclerView,
            false
        )
    }

    /**
     * Built on first access, which is in onCreateView, so requireContext() is already safe there.
     */
    val usageDataModel: CashCouponUsageRecordDataModel by lazy {
        CashCouponUsageRecordDataModel(requireContext())
    }

    /**
     * The adapter keeps a reference to this fragment, and setupRecyclerView also sets it as the
     * adapter's delegate.
     */
    val adapter: CashCouponUsageRecordListAdapter by lazy { CashCouponUsageRecordListAdapter(this) }


    fun getBinding(): CashCouponUsageRecordBinding {
        return binding!!
    }

    private fun setupListeners() {


        // Hides itself and jumps to the first row. The scroll listener shows the button again once
        // the first visible position moves past 0.
        getBinding().btnTop.setOnClickListener(View.OnClickListener {
            getBinding().btnTop.setVisibility(View.GONE)
            getBinding().recyclerView.scrollToPosition(0)
        })


        // Does two jobs: it toggles the back-to-top button and it triggers loading of the next
        // page.
        getBinding().recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) { // dx, dy 滚动中变化的位置量，其中向上滚动dy为正值，向下滚动dy为负值，向左滚动dx为正值，向右滚动dx为负值
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // 如果为顶部
                if (!recyclerView.canScrollVertically(-1)) {
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        binding!!.btnTop.setVisibility(View.GONE)
                        return
                    }
                } else {
                    if (dy > 0) { // 向上滑动或下滑到底部
                        // 判断底部
                        val last = layoutManager.childCount
                        val total = layoutManager.getItemCount()
                        val extraCashBack = layoutManager.findLastVisibleItemPosition()
                        val firstCompleteItem = layoutManager.findFirstVisibleItemPosition()
                        // hasMoreData is false while a page request is in flight, so scroll events
                        // that arrive in the meantime do not send duplicate requests. A nextPage
                        // of "" or the text "null" means there is no further page.
                        if (hasMoreData && !getBinding().swipeRefreshLayout.isRefreshing && dataModel.nextPage != "" && dataModel.nextPage != "null") {
                            // Paging starts within roughly the last eighth of the list. For
                            // example, with 10 attached rows, last visible position 62 and 80
                            // items, 10+62=72 ≥ 80−10=70, so the next page is requested.
                            if (last + extraCashBack >= total - total / 8) {
                                usageFooterView.findViewById<TextView>(R.id.footerNoMoreData)
                                    .setVisibility(View.GONE)
                                usageFooterView.findViewById<ProgressBar>(R.id.footerProgressBar)
                                    .setVisibility(View.VISIBLE)

                                hasMoreData = false
                                // False marks this as a next-page load. didBaseTableViewSuccess
                                // therefore leaves the scroll position and the adapter's otherData
                                // alone.
                                isRefreshing = false

                                dataModel.requestData(
                                    isRefreshing,
                                    criteria,
                                    isStoreHistory,
                                    historyDefaults
                                )

                            }
                        }

                        if (firstCompleteItem > 0) {
                            binding!!.btnTop.setVisibility(View.VISIBLE)
                        }
                    }
                }
            }


            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.i("onScrolled", "newState:" + newState + " ")
            }
        })


        getBinding().swipeRefreshLayout.setColorSchemeResources(R.color.color_green)
        // Runs only while the spinner is actually shown. It empties the list and then posts a full
        // reload with the current criteria.
        getBinding().swipeRefreshLayout.setOnRefreshListener {
            if (getBinding().swipeRefreshLayout.isRefreshing) {
                items.clear()
                // A zero delay still defers the request until the current callback has returned on
                // the main thread. reset, didUpdateCritera and didRefresh use the same pattern.
                Handler(Looper.getMainLooper()).postDelayed({
                    isRefreshing = true
                    this.dataModel.requestData(
                        isRefreshing,
                        criteria,
                        isStoreHistory,
                        historyDefaults
                    )
                }, 0)
            }
        }
        AppUtils.setSwipeRefreshDistance(getBinding().swipeRefreshLayout)
    }

    private fun bindViewModel() {
        // The layout binding reads basicViewModel, and the lifecycle owner lets its LiveData
        // bindings update the views.
        getBinding().setViewModel(basicViewModel)
        getBinding().setLifecycleOwner(viewLifecycleOwner)
    }

    private fun setupRecyclerView() {

        getBinding().recyclerView.setHasFixedSize(true)
        // attachDirectionLock comes from app.recyclerview, and its behavior is not defined in this
        // class.
        getBinding().recyclerView.attachDirectionLock()

        val linearLayoutManager =
            LinearLayoutManager(requireContext())
        getBinding().recyclerView.setLayoutManager(linearLayoutManager)
        // Sends the adapter's delegate callbacks back to this fragment.
        adapter.delegate = this
        adapter.setFooterView(usageFooterView)
        // The adapter gets the criteria only when some exist, for example after they were restored
        // from saved state.
        if (criteria != null) {
            adapter.setCriteriaCopy(criteria!!)
        }
        getBinding().recyclerView.setAdapter(adapter)
        // With no item animator, rows change without animation when pages are appended or cleared.
        getBinding().recyclerView.setItemAnimator(null)
        // didBaseTableViewSuccess reads the footer through the base's footerView, so it must point
        // at the same view the adapter shows.
        footerView = usageFooterView
    }

    private fun setupToolbar() {

        // Hands these views to the base controller. The progress bar starts visible so it shows
        // during the first load.
        swipeRefreshLayout = getBinding().swipeRefreshLayout
        emptyMessageView = getBinding().tvDataNotFound
        progressBar = getBinding().progressBar
        progressBar?.visibility = View.VISIBLE
        getBinding().includedToolbar.tvToolBarTitle.setText(resources.getString(R.string.member_cash_coupon_usage_record))
        getBinding().includedToolbar.rlToolBarBack.setOnClickListener(object :
            ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                backAction()
            }
        })
        getBinding().includedToolbar.ivToolBarRightIcon.visibility =
            View.VISIBLE
        getBinding().includedToolbar.ivToolBarRightIcon.setImageResource(R.drawable.refresh)
        getBinding().includedToolbar.ivToolBarRightIcon.setOnClickListener(object :
            ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The toolbar's refresh icon clears all criteria and reloads, unlike
                // pull-to-refresh, which keeps them.
                reset()
            }
        })

    }

    /**
     * Shows the loading overlay, empties criteria in place and gives the now-empty list to the
     * adapter, then posts a full reload. criteria is only cleared when it really is a MutableList.
     * Otherwise the existing criteria are reloaded unchanged.
     */
    private fun reset() {
        binding?.flLoading?.let { AppUtils.setVisibleOrGone(it, true) }
        (criteria as? MutableList<Pair<String, String>>)?.clear()
        (getBinding().recyclerView.adapter as CashCouponUsageRecordListAdapter).setCriteriaCopy(
            criteria
        )
        items.clear()

        Handler(Looper.getMainLooper()).postDelayed({
            isRefreshing = true
            this.dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
        }, 0) // delay in milliseconds


    }

    /**
     * Runs after each page load, and only while attached. The done flag is not read.
     */
    override fun didBaseTableViewSuccess(done: Boolean) {
        AppUtils.hideKeyboardForFragment(this)
        Log.i("propertyList", "didBaseTableViewSuccess property list - done")
        if (isAdded) {
            var view = footerView
            if (view != null) {

                // With rows present, the footer shows the "no more data" text, formatted with the
                // name resource set in onCreateView, and the paging spinner is hidden. With no
                // rows, the text is hidden.
                if (items.size > 0) {
                    val footerNoMoreData = view.findViewById<TextView>(R.id.footerNoMoreData)
                    footerNoMoreData.setVisibility(View.VISIBLE)
                    val noMoreData = footerNoMoreData.resources.getString(R.string.list_no_more_data)
                    footerNoMoreData.setText(
                        String.format(
                            noMoreData,
                            footerNoMoreData.resources.getString(dataNameRes)
                        )
                    )
                    view.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(R.id.footerNoMoreData).setVisibility(View.GONE)
                }

            }

            // Only a full reload passes otherData to the adapter and scrolls back to the top.
            // Next-page loads keep the user's position.
            if (isRefreshing) {
                // The local copy lets the null check smart-cast the base property.
                val otherData = otherData
                if (otherData != null) {
                    (getBinding().recyclerView.adapter as CashCouponUsageRecordListAdapter).setOtherData(
                        otherData
                    )
                }
                getBinding().recyclerView.scrollToPosition(0)
            }
            // The loading overlay is hidden on every successful load, whether it was a full reload
            // or a next page.
            AppUtils.setVisibleOrGone(getBinding().flLoading, false)
        }
    }

    /**
     * Keeps a mutable copy as the new criteria, shows the overlay and reloads from page one. The
     * request itself passes the received list, which has the same contents as the copy. A null
     * input leaves criteria null.
     */
    override fun didUpdateCritera(critera: List<Pair<String, String>>?) {

        if (isAdded) {
            AppUtils.hideKeyboardForFragment(this)
        }

        this.criteria = critera?.toMutableList()
        AppUtils.setVisibleOrGone(getBinding().flLoading, true)

        items.clear()

        Handler(Looper.getMainLooper()).postDelayed({
            isRefreshing = true
            this.dataModel.requestData(isRefreshing, critera, isStoreHistory, historyDefaults)
        }, 0) // delay in milliseconds

    }

    /**
     * Reloads with the current criteria and no loading overlay.
     */
    override fun didRefresh() {
        items.clear()

        Handler(Looper.getMainLooper()).postDelayed({
            isRefreshing = true
            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
        }, 0) // delay in milliseconds

    }

    /**
     * When the fragment is recreated, criteria come back from the JSON that onSaveInstanceState
     * stored under "criteraJson". If the key is missing, Gson returns null for a null string and
     * criteria stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            val criteraJson = savedInstanceState.getString("criteraJson")
            criteria = gson.fromJson(
                criteraJson,
                object : TypeToken<List<Pair<String, String>>>() {}.type
            )
        } else {
            arguments?.let {
                param1 = it.getString(ARG_PARAM1)
                param2 = it.getString(ARG_PARAM2)
            }
        }
        // Registered with this fragment as lifecycle owner, so the back handler is active only
        // while the fragment is started and is removed when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backAction()
            }
        })
        // Hides the activity's bottom navigation while this screen is created.
        val view: View? = activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        view?.setVisibility(View.GONE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here makes any later getBinding() call fail fast instead of
        // touching a destroyed view.
        binding = null
        AppUtils.onFragmentViewDestroyed(this, id)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base fields are assigned before the layout is inflated. Both must be in place before
        // onViewCreated uses them.
        super.onCreateView(inflater, container, savedInstanceState)
        dataQuantifierRes = R.string.property_dataQuantifier
        dataNameRes = R.string.list_dataName
        tableDelegate = this
        dataModel = usageDataModel
        // An unchecked cast of the same list object, so the base and this fragment share one item
        // list.
        items = usageItems as MutableList<Any>
        viewModel = basicViewModel

        // Inflate the layout for this fragment
        this.binding = CashCouponUsageRecordBinding.inflate(inflater, container, false)
        return getBinding().root
    }


    /**
     * Pairs with the onPageStart call in onResume. Both run only when the "baiduAnalytics"
     * preference is true.
     */
    override fun onPause() {
        super.onPause()
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageEnd(requireContext(), logTag)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, logTag + "_onResume")
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), logTag)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Nothing is saved when criteria is null, and onCreate then restores nothing.
        if (criteria != null) {
            val json = gson.toJson(criteria)
            outState.putString("criteraJson", json)
        }
    }

    /**
     * setupToolbar runs first so that the base views exist before anything else. setupRecyclerView
     * creates the footer before the listeners use it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        bindViewModel()
        setupRecyclerView()
        setupListeners()
        // A recreated fragment starts with an empty item list, so the records are requested again
        // with the restored criteria.
        if (savedInstanceState != null) {
            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
        }
    }

    companion object {
        /**
         * Argument keys that onCreate reads into param1 and param2.
         */
        private const val ARG_PARAM1 = "type"
        private const val ARG_PARAM2 = "param2"
    }

    /**
     * The file name gets a 14-digit yyyyMMddHHmmss timestamp in the default locale, so each export
     * normally gets its own name. The download starts only after the user confirms.
     */
    override fun didDownloadExcel() {


        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        val fileName: String = "cashcoupon_usage_record_$timeStamp.xlsx"

        val dialog: AlertDialog = AlertDialog.Builder(
            requireContext()
        )
            .create()
        dialog.setTitle(getString(R.string.payment_history_download) + getString(R.string.member_cash_coupon_usage_record) + "?")
        dialog.setMessage(fileName)
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE, getString(R.string.common_confirm),
            DialogInterface.OnClickListener { di, which ->
                val jsonObj =
                    AppConfig.getConfigJson().optJSONObject("member")
                if (jsonObj != null) {
                    val apiUrls = jsonObj.optJSONObject("apiUrls")
                    if (apiUrls != null) {
                        // The endpoint comes from the app config at member → apiUrls →
                        // "cashcoupon_usagerecord_exceldownload". If either JSON object is
                        // missing, confirming does nothing.
                        var downloadURI = apiUrls.optString("cashcoupon_usagerecord_exceldownload")
                        if (downloadURI != null) {

                            if (criteria != null) {
                                var newCriteria = mutableListOf<Pair<String, String>>()
                                // page=1 always comes first, followed by any current criteria. The
                                // whole query string is then percent-encoded as one piece after
                                // "?", so its '=' and '&' characters are encoded as well.
                                newCriteria.add(Pair("page", "1"))
                                newCriteria.addAll(criteria?.toMutableList() ?: mutableListOf())
                                val queryString = AppUtils.buildQueryString(newCriteria)
                                downloadURI = downloadURI + "?" + URLEncoder.encode(
                                    queryString?.trim(),
                                    "utf-8"
                                )
                            } else {
                                var newCriteria = mutableListOf<Pair<String, String>>()
                                newCriteria.add(Pair("page", "1"))
                                downloadURI = downloadURI + "?" + URLEncoder.encode(
                                    AppUtils.buildQueryString(newCriteria)?.trim(),
                                    "utf-8"
                                )
                            }


                            // The download closure is built and then run immediately inside the
                            // confirm handler.
                            val action = createDownloadAction(downloadURI, fileName)
                            action()
                        }
                    }
                }
            })
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel),
            DialogInterface.OnClickListener { dialog, which -> })
        dialog.show()
    }

    /**
     * A getter, so each access creates a new lambda. It clears the "appEntry" and "appSubEntry"
     * preferences and pops this fragment, but only while it is attached.
     */
    private val backAction: () -> Unit
        get() = {
            // perform pop logic here
            if (this.isAdded) {
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")
                val manager = this.parentFragmentManager
                manager.popBackStack()
            }
        }

    /**
     * Skips the download when a file with this name already exists in the primary storage
     * Downloads path. Otherwise it fetches the bytes and saves them. On Android Q and later it
     * goes through MediaStore; below Q it writes directly, which needs the storage permission. The
     * loading overlay is hidden as soon as the closure body finishes, without waiting for the
     * download callback.
     */
    private fun createDownloadAction(downloadUrl: String, fileName: String): () -> Unit {
        return {
            Log.i(logTag, "downloadUrl:" + downloadUrl)
            val file = File("/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS, fileName)
            Log.i(logTag, "file exists:" + file.exists())
            if (!file.exists()) {
                val request = ServerRequest()
                request.downloadBytes(downloadUrl) { bs ->
                    if (!isAdded || view == null) return@downloadBytes
                    if (bs == null) {
                        Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                        return@downloadBytes
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        // From Android Q on, the file goes through MediaStore: a new Downloads row
                        // is inserted with the file name and the Downloads relative path, and the
                        // bytes are written to the returned URI.
                        val resolver: ContentResolver?
                        val uri: Uri?
                        var outputStream: OutputStream?
                        val contentValues = ContentValues()

                        // 设置文件名
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)

                        resolver = requireContext().getContentResolver()
                        uri =
                            resolver?.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

                        Log.i(logTag, "uri:" + uri)
                        // If the insert returns no URI, nothing is written and no message is
                        // shown.
                        if (uri != null) {
                            try {
                                // Open a stream using a URI.
                                outputStream = resolver?.openOutputStream(uri)
                                // use closes the stream even if the write fails.
                                outputStream?.use {
                                    it.write(bs);
                                    it.flush()
                                }

                                if (this.isAdded) {
                                    Snackbar.make(
                                        requireView(),
                                        String.format(
                                            resources.getString(R.string.common_download_success),
                                            ": /" + resources.getString(R.string.common_download)
                                        ), 5000
                                    ).show()
                                }

                            } catch (e: IOException) {
                                e.printStackTrace()
                                Log.e(logTag, "Error to save image.")
                                // Removes the partly written MediaStore row so no broken file is
                                // left in Downloads.
                                resolver?.delete(uri, null, null)
                                Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                            }
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Request permission for devices running Android 9 or lower
                        if (ensureStoragePermission()) {

                            val downloadsDir =
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            // Creates the Downloads folder if it is missing. mkdir creates only
                            // that one level.
                            if (!downloadsDir.exists()) downloadsDir.mkdir()

                            val fileout = File(downloadsDir, file.name)
                            try {
                                FileOutputStream(fileout).use { outputStream ->
                                    outputStream.write(bs);
                                    outputStream.flush();
                                }

                                if (this.isAdded) {
                                    Snackbar.make(
                                        requireView(),
                                        String.format(
                                            resources.getString(R.string.common_download_success),
                                            ": /" + resources.getString(R.string.common_download)
                                        ), 5000
                                    ).show()
                                }

                                Log.d(logTag, "INVOICE saved successful.")
                            } catch (e: IOException) {
                                e.printStackTrace()
                                Log.e(logTag, "Error to save image.")
                                // Deletes a partly written file after a write error.
                                fileout.delete()
                                Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                            }
                        }
                    }

                }
            }
            AppUtils.setVisibleOrGone(getBinding().flLoading, false)
        }
    }

    /**
     * Returns true only when write access to external storage is already granted. Otherwise it
     * asks for it and returns false, and the answer is not handled in this class.
     */
    private fun ensureStoragePermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                28
            )
            false
        } else {
            true
        }
    }


}
