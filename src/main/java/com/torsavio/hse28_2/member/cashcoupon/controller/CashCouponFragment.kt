/*
 * Shows a paged list of cash coupon log entries and lets the user export that log as a CSV file.
 * onCreateView hands the base list controller a lazily built data model, the logItems list and the
 * view model, and onViewCreated then wires the toolbar, RecyclerView, footer and listeners in that
 * order. Every load goes through dataModel.requestData with the current criteria, and
 * didBaseTableViewSuccess updates the footer and scroll position afterwards. The criteria survive
 * recreation as Gson JSON in the saved state. Export builds a URL from the app config plus the
 * criteria, downloads the bytes and writes them to the public Downloads folder.
 */
package com.torsavio.hse28_2.member.cashcoupon.controller

import android.Manifest
import android.content.ContentValues
import android.content.DialogInterface
import android.content.pm.PackageManager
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

import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.member.cashcoupon.adapter.CashCouponListAdapterDelegate
import com.torsavio.hse28_2.member.cashcoupon.model.CashCouponDataModel
import com.torsavio.hse28_2.member.cashcoupon.model.log.LogItemsItem

import app.binding.CashCouponViewControllerBinding
import app.binding2.ItemsAdapter
import app.listing2.BaseTableViewController2
import prefs.AppPreferences
import app.recyclerview.attachDirectionLock

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import hk.com.squarefoot.app.R

class CashCouponFragment : BaseTableViewController2(), Base_TableViewControllerDelegate,
    Base_DataModelDelegate, CashCouponListAdapterDelegate {

    private var _binding: CashCouponViewControllerBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so callbacks that can arrive late
     * check isAdded or view first.
     */
    private val binding get() = _binding!!

    private val logTag: String = "CashCouponVC"
    private var entryType: String? = null
    private var secondaryParam: String? = null
    /**
     * Handed to the base class as items in onCreateView, so the base controller and this fragment
     * share one list object.
     */
    private var logItems: MutableList<LogItemsItem> = mutableListOf<LogItemsItem>()
    private var criteriaList : MutableList<Pair<String,String>> = mutableListOf()

    private val gson by lazy { createGson() }
    private val basicViewModel : BasicViewModel by viewModels()
    /**
     * Inflated on first use with binding.productMessageContractRequest as the parent. The first access therefore
     * has to happen after the binding exists, which setupRecyclerView guarantees.
     */
    private val listFooterView by lazy { createFooterViewOf(this) }

    /**
     * The file name carries a 14-digit local timestamp down to the second. Only the confirm button
     * starts a download.
     */
    override fun didDownloadExcel() {
        val now = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        val fileName = "cashcouponLog_" + now + ".csv"
        val builder = AlertDialog.Builder(requireContext())
            .create()
        builder.setTitle(
            "${getString(R.string.payment_history_download)}${getString(R.string.member_property_plan_garvinex_usage)}?"
        )
        builder.setMessage(fileName)
        builder.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.common_confirm)
        ) { di, which -> createDownloadExcelAction(fileName)(di,which)}
        builder.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.common_cancel)
        ) { di, which -> createDismissAction() }
        builder.show()
    }

    /**
     * Returns true only when write access is already granted. Otherwise it asks the system for it
     * and returns false, so the caller skips its work this time.
     */
    private fun checkStoragePermission() : Boolean {
        var permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        var grant =
            ContextCompat.checkSelfPermission(this.requireContext(), permission)
        if (grant != PackageManager.PERMISSION_GRANTED) {
            val permission_list = arrayOfNulls<String>(1)
            permission_list[0] = permission
            ActivityCompat.requestPermissions(
                this.requireActivity(),
                permission_list,
                28
            )
            return false
        } else {
            return true
        }
    }

    /**
     * Reads member.apiUrls.cashcoupon_log_search from the app config. If the member or apiUrls
     * object is absent, the action does nothing.
     */
    private fun createDownloadExcelAction(fileName : String): (DialogInterface,Int) -> Unit {
        return { di, which ->
            AppConfig.getConfigJson().optJSONObject("member")?.let { member ->
                member.optJSONObject("apiUrls")?.let { apiUrls ->
                    apiUrls.optString("cashcoupon_log_search")?.let { searchUrlStr ->
                        val formData = if (this.criteria != null) {
                            // Works on a copy of criteria, so the stored search is left unchanged.
                            // The whole query string is URL-encoded as one value, so its own
                            // separators cannot split the outer URL.
                            URLEncoder.encode(this.criteria?.toMutableList()?.apply { add(Pair("downloadExcel", "1")) }?.let {it?.buildQueryString()?.trim()}, "utf-8")
                        } else {
                            // With no criteria, the export asks for page 1 with downloadExcel set.
                            URLEncoder.encode(mutableListOf<Pair<String, String>>().apply { add(Pair("downloadExcel", "1")); add(Pair("page", "1")) }.buildQueryString().trim(), "utf-8")
                        }
                        // downloadExcel=1 is sent both as a top-level parameter and inside the
                        // encoded form_data.
                        val downloadUrl = "$searchUrlStr?downloadExcel=1&form_data=${formData.toString()}"
                        createDownloadAction(downloadUrl,fileName)()
                    }
                }
            }
        }
    }

    override fun didRefresh() {
        items.clear()
        // A zero delay still posts the reload to the main queue, so it runs after the current
        // callback has finished, not inside it.
        Handler(Looper.getMainLooper()).postDelayed({ createReloadDataAction()() }, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored instance takes its criteria from the saved JSON, and the type and param2
        // arguments are read only on a fresh start.
        if (savedInstanceState != null) {
            // The key must match the spelling used in onSaveInstanceState. If nothing was saved,
            // the string is null and Gson returns null, which leaves criteria null.
            val json = savedInstanceState.getString("criteraJson")
            // The TypeToken keeps the generic element type, so the entries come back as Pair
            // objects.
            val listType = object : TypeToken<List<Pair<String, String>>>() {}.type
            criteria = gson.fromJson(json, listType)
        } else {
            arguments?.let {
                entryType = it.getString("type")
                secondaryParam = it.getString("param2")
            }
        }

        // Set up back button callback
        activity?.onBackPressedDispatcher?.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction()()
            }
        })

        activity?.apply { (findViewById(R.id.bottom_navigation) as BottomNavigationView?)?.visibility = View.GONE }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Nothing is written when criteria is null, which onCreate reads back as no criteria.
        criteria?.let {
            val json: String = gson.toJson(it)
            outState.putString("criteraJson",json)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base fields below must be set before the view exists, because onViewCreated and the
        // listeners read them.
        super.onCreateView(inflater, container, savedInstanceState)
        dataQuantifierRes = R.string.property_dataQuantifier
        dataNameRes = R.string.list_dataName
        tableDelegate = this
        // First access builds the data model, which needs a Context and therefore an attached
        // fragment.
        dataModel = cashCouponDataModel
        // An unchecked cast, so the base list and logItems are the same object.
        items = logItems as MutableList<Any>
        viewModel = basicViewModel

        _binding = CashCouponViewControllerBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: setupRecyclerView first touches listFooterView, which needs the binding,
        // and setupListeners uses the swipe layout that setupToolbar registers.
        setupToolbar()
        bindViewModel()
        setupRecyclerView()
        setupListeners()

        // Only a restored view requests data here, using the criteria restored in onCreate.
        if(savedInstanceState != null){
            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        removeFragmentById(this, id)
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, "${logTag}_onResume")
        if(this.isAdded){
            // Page start and end are logged under the same logTag, and only when the analytics
            // preference is on.
            if(AppPreferences.getBoolean("baiduAnalytics", false))
                StatService.onPageStart(this.requireContext(), logTag)
        }
    }

    override fun onPause() {
        super.onPause()
        if(this.isAdded){
            if(AppPreferences.getBoolean("baiduAnalytics", false))
                StatService.onPageEnd(this.requireContext(), logTag)
        }
    }

    private fun createPopAction(): () -> Unit = fun()
    {
        // The guard makes a late call after detach do nothing. Otherwise it clears both entry
        // preferences and then leaves the screen.
        if(this.isAdded) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            this.parentFragmentManager.popBackStack()
        }
    }

    private fun createFooterViewOf(fragment: CashCouponFragment): View {
        // Passes the list as parent without attaching, so the footer gets the RecyclerView's
        // layout params but the adapter decides where it appears.
        return LayoutInflater.from(fragment.context)
            .inflate(R.layout.furniture_footer, binding.productMessageContractRequest, false)
    }

    private fun createReloadDataAction(): () -> Unit = fun() {
        // Marks the request as a refresh so didBaseTableViewSuccess re-applies otherData and
        // scrolls back to the top.
        isRefreshing = true
        dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
    }

    override fun didBaseTableViewSuccess(done: Boolean) {
        // Runs before the isAdded check, so the keyboard is hidden even if the rest is skipped.
        hideKeyboardForFragment(this)

        Log.i("propertyList", "didBaseTableViewSuccess property list - done")

        if (!this.isAdded) {
            return
        }
        val footerViewLocal = this.listFooterView
        footerViewLocal?.let {
            val noMoreDataTextView = it.findViewById<TextView>(R.id.footerNoMoreData)
            val progressBar = it.findViewById<ProgressBar>(R.id.footerProgressBar)

            // With loaded rows the footer shows the "no more data" text filled with the list's
            // data name and hides its spinner. An empty list hides the text entirely.
            if (items.size > 0) {
                noMoreDataTextView.visibility = View.VISIBLE
                noMoreDataTextView.text = String.format(
                    noMoreDataTextView.resources.getString(R.string.list_no_more_data),
                    noMoreDataTextView.resources.getString(dataNameRes)
                )
                progressBar.visibility = View.GONE

            } else {
                noMoreDataTextView.visibility = View.GONE
            }
        }


        // Only a refresh pushes the latest otherData into the adapter and jumps to the first row.
        // A next-page load keeps the current position.
        if (isRefreshing) {
            otherData?.let {
                (binding.productMessageContractRequest.adapter as ItemsAdapter).setOtherData(it)
            }
            binding.productMessageContractRequest.scrollToPosition(0)
        }

        // Hides the body layout that didUpdateCritera shows while a search is loading.
        setVisibleOrGone(binding.bodyLayout, false)
    }

    private fun reloadWithCriteria(key: MutableList<Pair<String, String>>?) {
        isRefreshing = true
        // Uses the list it is given rather than the criteria field.
        dataModel.requestData(isRefreshing, key, isStoreHistory, historyDefaults)
    }

    override fun didUpdateCritera(critera: List<Pair<String, String>>?) {
        if(this.isAdded){
            hideKeyboardForFragment(this)
        }

        // criteria and the list passed to the request are separate copies, so changes to one do
        // not affect the other.
        criteria = critera?.toMutableList()
        setVisibleOrGone(binding.bodyLayout, true)
        items.clear()
        Handler(Looper.getMainLooper()).postDelayed({ reloadWithCriteria(critera?.toMutableList()) }, 0)
    }

    /**
     * Clears criteria in place only when it is a mutable list, so the adapter receives that same
     * emptied list. The reload then runs with no filters.
     */
    private fun reset() {
        (criteria as? MutableList<Pair<String, String>>)?.clear()
        (binding.productMessageContractRequest.adapter as ItemsAdapter).setSearchCriteriaCopy(criteria)

        items.clear()

        Handler(Looper.getMainLooper()).postDelayed({ createReloadDataAction()() }, 0)
    }

    private fun bindViewModel() {
        binding.setVm(basicViewModel)
        binding.setLifecycleOwner(viewLifecycleOwner)
    }

    private fun createGson(): Gson = Gson()

    /**
     * Built on first use by onCreateView and then reused for the life of the fragment.
     */
    private val cashCouponDataModel by lazy { createDataModelOf(this) }
    private fun createDataModelOf(fragment: CashCouponFragment): CashCouponDataModel {
        val dataModel = CashCouponDataModel(fragment.requireContext())
        return dataModel
    }

    /**
     * Built once and reused, so the adapter keeps its delegate, footer and criteria copy if the
     * view is rebuilt.
     */
    private val adapter: ItemsAdapter by lazy { createAdapterOf(this) }
    private fun createAdapterOf(fragment: CashCouponFragment) : ItemsAdapter {
        var adapter =  ItemsAdapter(fragment)
        return adapter
    }
    private fun createDismissAction(): () -> Unit = fun() {}

    private fun createDownloadAction(downloadUrl: String,fileName : String): () -> Unit = fun() {
        Log.i(logTag, "downloadUrl:" + downloadUrl)
        // The download is skipped when a file with that name already exists at this path.
        var file = File("/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS,fileName)
        Log.i(logTag, "file exists:" + file.exists())
        if(!file.exists()){
            var fileDownloader = FileDownloader()
            // Saving is skipped if the fragment lost its view before the bytes arrived, because
            // saveFile calls requireView and requireContext.
            fileDownloader.download(downloadUrl) { if (isAdded && view != null) file.let { f -> saveFile(f, it) } }
        }

        // The body layout is hidden at once and does not wait for the download to finish.
        setVisibleOrGone(binding.bodyLayout, false)


    }

    private fun saveFile(file: File, bytes: ByteArray?) {
        // A failed download gives null bytes and shows only the failure message.
        if (bytes == null) {
            Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
            return
        }

        // From Android 10 the file goes through MediaStore into Downloads, which needs no storage
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentResolver = requireContext().contentResolver
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, file.name)
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            // If the insert returns null, nothing is written and no message is shown.
            val imageUri = contentResolver?.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            Log.i(logTag, "uri:" + imageUri)
            if (imageUri != null) {
                try {
                    contentResolver.openOutputStream(imageUri)?.use { output ->
                        output.write(bytes)
                        output.flush()
                    }
                    Snackbar.make(requireView(), R.string.payment_history_download_finish, 3000).show()
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e(logTag, "Error to save image.")
                    // Removes the half-written MediaStore entry so no broken file stays visible.
                    contentResolver.delete(imageUri, null, null)
                    Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                }
            }

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && checkStoragePermission()) {
            val pdfDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!pdfDir.exists()) {
                pdfDir.mkdir()
            }
            val downloadFile = File(pdfDir, file.name)
            try {
                FileOutputStream(downloadFile).use { outputStream ->
                    outputStream.write(bytes)
                    outputStream.flush()
                }
                Log.d(logTag, "INVOICE saved successful.")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(logTag, "Error to save image.")
            }
        }
    }

    private fun setupListeners() {

        // actionButton listener
        binding.actionButton.setOnClickListener {
            binding.actionButton.setVisibility(View.GONE)
            binding.productMessageContractRequest.scrollToPosition(0)
        }

        // Declared outside the listener, so these counters keep their last values between scroll
        // events.
        var visibleItemCount: Int = 0
        var totalItemCount: Int = 0
        var pastVisibleItems: Int = 0
        var firstVisisbleItem: Int = 0

        // RecyclerView Loading more data at  certain point
        binding.productMessageContractRequest.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView,newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.i("onScrolled", "newState:" + newState + " ")
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                (recyclerView.layoutManager as LinearLayoutManager).let { layoutManager->
                    if (!recyclerView.canScrollVertically(-1)) {
                        //top of list
                        if(layoutManager.findFirstVisibleItemPosition() == 0){
                            // Hide the Scroll to Top Button
                            binding.actionButton.setVisibility(View.GONE)
                        }

                    } else {
                        // Only downward scrolls can trigger loading the next page or showing the
                        // button.
                        if (dy > 0){
                            // Holds the number of attached child views, not a position.
                            pastVisibleItems =layoutManager.childCount
                            totalItemCount =layoutManager.getItemCount()
                            // Holds the last visible adapter position, not a count.
                            visibleItemCount = layoutManager.findLastVisibleItemPosition()
                            firstVisisbleItem = layoutManager.findFirstVisibleItemPosition()
                            // No next page is requested while a pull-to-refresh is showing or when
                            // nextPage is empty or the text "null".
                            if (hasMoreData == true){
                                if (!binding.productMessageContractRequestSwipeRefresh.isRefreshing) {
                                    if (dataModel.nextPage != "" && dataModel.nextPage != "null" ) {
                                        // Load the next page when close to the end of the list
                                        if (visibleItemCount + pastVisibleItems >= totalItemCount - (totalItemCount / 8) ) {

                                            listFooterView.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                                            listFooterView.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.VISIBLE

                                            // Clearing hasMoreData blocks duplicate page requests
                                            // until it becomes true again. isRefreshing false
                                            // keeps the success handler from scrolling to the top.
                                            hasMoreData = false
                                            isRefreshing = false
                                            dataModel.requestData(isRefreshing, criteria, isStoreHistory, historyDefaults)
                                        }
                                    }
                                }
                            }

                            // Any downward scroll past the first row shows the button.
                            if(firstVisisbleItem > 0){
                                // Show the Scroll to Top Button
                                binding.actionButton.setVisibility(View.VISIBLE)
                            }
                        }
                    }
                }
            }
        })


        //Swipe to Refresh action
        binding.productMessageContractRequestSwipeRefresh.apply {
            setSwipeRefreshDistance(this)
            setColorSchemeResources(R.color.color_green)
            setOnRefreshListener {
                // Inside apply, isRefreshing refers to the SwipeRefreshLayout's own flag, which is
                // set when the user pulls, not to the fragment's field.
                if (isRefreshing) {
                    items.clear()
                    Handler(Looper.getMainLooper()).postDelayed({ createReloadDataAction()() }, 0)
                }
            }
        }

    }

    private fun setupRecyclerView() {

        // The list's size does not depend on its contents, which lets RecyclerView skip some
        // layout passes.
        binding.productMessageContractRequest.setHasFixedSize(true)
        binding.productMessageContractRequest.attachDirectionLock()
        binding.productMessageContractRequest.layoutManager = LinearLayoutManager(requireContext())
        binding.productMessageContractRequest.apply {
            // The lazy adapter is configured here, and its delegate, footer and criteria are set
            // before it is attached.
            adapter = this@CashCouponFragment.adapter.apply {
                delegate = this@CashCouponFragment
                footerView = listFooterView

                criteria?.let {
                    setSearchCriteriaCopy(it)
                }

            }
            // Switches off change animations when rows are updated.
            itemAnimator = null
        }

        // The base controller gets the same footer instance the adapter shows.
        footerView = listFooterView

    }

    private fun setupToolbar() {

        // Registers the refresh layout, the empty-message view and the loader with the base
        // controller. The loader starts visible.
        swipeRefreshLayout = binding.productMessageContractRequestSwipeRefresh
        emptyMessageView = binding.toolbarTitle
        progressBar = binding.loader
        progressBar?.apply { this.visibility = View.VISIBLE }

        binding.toolbarLayout.apply {
            tvToolBarTitle.apply { text = resources.getString(R.string.member_cash_coupon_log) }
            rlToolBarBack.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    createPopAction()()
                }
            })

            ivToolBarRightIcon.apply { visibility = View.VISIBLE }
            ivToolBarRightIcon.setImageResource(R.drawable.refresh)
            // Both toolbar buttons use the throttled listener, so rapid taps do not pop the screen
            // twice or start overlapping resets.
            ivToolBarRightIcon.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    reset()
                }
            })
        }

    }

    companion object

}
