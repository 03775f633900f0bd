/*
 * Shows a paged list of historical data in a fragment, lets the user filter, reset and refresh it,
 * and exports the filtered data as an Excel file saved to the device's Downloads folder. The base
 * table controller receives the adapter, data model, shared item list and views from onCreateView
 * and setupToolbar, and asks the data model for pages through requestData. Results come back
 * through didBaseTableViewSuccess. Filter changes arrive through didUpdateCritera, and export
 * requests through didDownloadExcel, which builds a query URL, downloads the bytes and writes them
 * with MediaStore on Android 10 and later or as a plain file after a permission check on older
 * versions.
 */
package com.torsavio.hse28_2.epi.controller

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.List.BaseTableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setSwipeRefreshDistance
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.epi.adapter.HistoricalDataListAdapterDelegate
import com.torsavio.hse28_2.epi.model.HistoricalDataModel

import app.binding.HistoricalDataViewBinding
import app.historical.HistoricalDataListAdapter
import app.listing2.BaseTableViewController
import app.recyclerview.attachDirectionLock
import historical.data.Item

import hk.com.squarefoot.app.R

import prefs.AppPreferences

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Acts as its own table delegate, data model delegate and adapter delegate, so base-class, model
 * and adapter callbacks all land in the overrides below.
 */
class HistoricalDataController: BaseTableViewController(),
        BaseTableViewControllerDelegate, Base_DataModelDelegate, HistoricalDataListAdapterDelegate {
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException because of the non-null assertion.
     */
    private val binding get() = _binding!!
    private var _binding: HistoricalDataViewBinding? = null

    private var title: String? = null
    val logTag = "HistoricalDataVC"

    /**
     * Backs the base class's items, which onCreateView points at this same list object, so
     * clearing items also empties this list.
     */
    private var dataItems: List<Item> = mutableListOf()
    private var selectedCriteria: List<Pair<String, String>> = mutableListOf()
    private val gson by lazy { Gson() }
    /**
     * Inflated once on first use, with the RecyclerView as layout parent but not attached to it,
     * so the first access must come after the binding exists; the same view then serves as footer
     * for both the adapter and the base class.
     */
    private val footerRow: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.furniture_footer,binding.recyclerView, false)
    }
    /**
     * The lazy requireContext call means the first access must happen while the fragment is
     * attached; onCreateView is the first place that reads it.
     */
    private val historicalDataModel by lazy { HistoricalDataModel(requireContext()) }
    private val historicalDataAdapter by lazy { HistoricalDataListAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation, criteria are parsed back from JSON under the key "criteraJson",
        // which onSaveInstanceState writes, and the title under "param1". On a fresh start only
        // the title is read, from the arguments.
        savedInstanceState?.let {
            this.criteria = gson.fromJson(
                it.getString("criteraJson"),
                object : TypeToken<List<Pair<String, String>>>() {}.type
            )
            this.title = it.getString("param1")
        } ?: run {
            arguments?.let {
                title = it.getString("param1")
            }
        }
        // Registered with this fragment as lifecycle owner, so the system back press runs
        // onBackButtonClick only while the fragment is alive.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackButtonClick()
                }
            })
        //Hide BottomNavBar
        activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base-class fields are filled before the binding is inflated, and the view returned
        // by super is ignored in favour of binding.root.
        super.onCreateView(inflater, container, savedInstanceState)
        dataQuantifier = R.string.property_dataQuantifier
        dataName = R.string.list_dataName
        adapter = this.historicalDataAdapter
        delegate = this
        dataModel = this.historicalDataModel
        // The list built by mutableListOf is mutable, so this cast succeeds and the base class
        // shares the same list instance as dataItems.
        items = this.dataItems as MutableList<Any>
        _binding = HistoricalDataViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(logTag)
        setupToolbar()
        setupRecyclerView()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(logTag + "_onResume")
        // Page start and end events are sent to the Baidu stats service only when the
        // "baiduAnalytics" preference is true, so the two calls stay paired between onResume and
        // onPause.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here makes later binding reads throw, which is why callbacks below
        // check _binding or view before touching views.
        _binding = null
        removeFragmentById(id)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null criteria list is not stored, so a restore then reads a null string for
        // "criteraJson".
        criteria?.let {
            outState.putString("criteraJson", gson.toJson(it))
        }
        title?.let { outState.putString("param1", it) }
    }

    private fun setupToolbar() {
        // Hands the base class its refresh layout, empty label and progress bar, and shows the
        // progress bar until the first result arrives.
        refreshLayout = binding.swipeRefreshLayout
        emptyLabel = binding.tvDataNotFound
        progressBar = binding.progressBar
        progressBar?.visibility = View.VISIBLE
        // Falls back to the string resource when no title was passed or restored.
        binding.toolBarSimple.titleText.text = title ?: resources.getString(R.string.historical_data)
        binding.toolBarSimple.backContainer.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                onBackButtonClick()
            }
        })
        binding.toolBarSimple.rightIcon.visibility = View.VISIBLE
        binding.toolBarSimple.rightIcon.setImageResource(R.drawable.refresh)
        // The right toolbar icon is turned into a refresh icon, but a tap opens the reset
        // confirmation rather than reloading.
        binding.toolBarSimple.rightIcon.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                reset()
            }
        })
    }

    private fun setupRecyclerView() {
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.attachDirectionLock()
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter gets its delegate and footer before any data arrives, and any restored
        // criteria are applied to it now so the adapter starts with the saved filters.
        binding.recyclerView.adapter = this.historicalDataAdapter.apply {
            delegate = this@HistoricalDataController
            footerView = this@HistoricalDataController.footerRow
            // Apply criteria if available
            this@HistoricalDataController.criteria?.let {
                applyCriteria(it)
            }
        }
        // With no item animator, page appends and reloads redraw without change animations.
        binding.recyclerView.itemAnimator = null
        // Set the footer view for the list
        super.footerView = this.footerRow
    }

    private fun setupListeners() {
        binding.btnTop.setOnClickListener {
            binding.btnTop.visibility = View.GONE
            binding.recyclerView.scrollToPosition(0)
        }

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.i("onScrolled", "newState:" + newState + " ")
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Once the list cannot scroll further up and item 0 is fully visible, the
                // back-to-top button is hidden again.
                if (!recyclerView.canScrollVertically(-1)) {
                    // get the position of first completely visible item
                    val manager = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager?
                    if (manager!!.findFirstCompletelyVisibleItemPosition() == 0) {
                        binding.btnTop.visibility = View.GONE
                    }
                } else if (dy > 0) {
                    val pastVisibleItems =
                        (recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager?)!!.findFirstVisibleItemPosition()
                    val visibleItemCount =
                        (recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager?)!!.childCount
                    val totalItemCount =
                        (recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager?)!!.itemCount
                    val firstCompletelyVisibleItemPosition =
                        (recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager?)!!.findFirstCompletelyVisibleItemPosition()
                    // Paging needs three things: hasMore is true, no pull-to-refresh is running,
                    // and nextPage is neither empty nor the literal text "null".
                    if (hasMore == true
                            && !binding.swipeRefreshLayout.isRefreshing
                            && (dataModel.nextPage != ""
                                        && dataModel.nextPage != "null")
                        ) {
                        // Load the next page when close to the end of the list
                        if ((pastVisibleItems + visibleItemCount) >= totalItemCount - (totalItemCount / 8)
                        ) {
                            footerRow.findViewById<TextView>(R.id.footerNoMoreData).visibility = View.GONE
                            footerRow.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.VISIBLE
                            // Setting hasMore to false blocks repeated requests from further
                            // scroll events until a response arrives. A reloading value of false
                            // asks the model for an appended page instead of a fresh list.
                            hasMore = false
                            reloading = false
                            dataModel.requestData(reloading, criteria, paginated, history)
                        }
                    }
                    // The back-to-top button appears once the first fully visible item is past
                    // index 0 while scrolling down.
                    if (firstCompletelyVisibleItemPosition > 0) {
                        binding.btnTop.visibility = View.VISIBLE
                    }
                }
            }
        })
        // Configure the SwipeRefreshLayout
        val refreshLayout = binding.swipeRefreshLayout
        refreshLayout.setColorSchemeResources(R.color.color_green)
        refreshLayout.setOnRefreshListener {
            // Items are cleared at once, and the reload request is posted with zero delay, so it
            // runs on a later pass of the main looper after this listener returns.
            if(refreshLayout.isRefreshing) {
                items.clear()
                Handler(Looper.getMainLooper()).postDelayed({
                    reloading = true
                    dataModel.requestData(reloading, criteria, paginated, history)
                }, 0)
            }
        }

        refreshLayout.setSwipeRefreshDistance()
    }

    /**
     * The base class calls this after a successful request. The footer then shows the "no more
     * data" text, formatted with the dataName string, and its spinner is hidden.
     */
    override fun didBaseTableViewSuccess(done: Boolean) {
        hideKeyboardForFragment()
        Log.i("propertyList", "didBaseTableViewSuccess property list - done")
        // The success callback can arrive after the fragment is detached or its view is gone.
        // Touching views or resources then would fail.
        if (!isAdded || _binding == null) return
        emptyLabel?.visibility = View.GONE
        footerRow.apply {
            findViewById<TextView>(R.id.footerNoMoreData).apply {
                visibility = View.VISIBLE
                text = String.format(
                    resources.getString(R.string.list_no_more_data),
                    resources.getString(dataName)
                )
            }
            findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
        }

        // Handle reloading state
        if (reloading) {
            otherData?.let {
                (binding.recyclerView.adapter as HistoricalDataListAdapter).setOtherData(it)
            }
            binding.recyclerView.scrollToPosition(0)
        }
        with(binding.flLoading) {
            setVisibleOrGone(false)
        }
    }

    override fun didDownloadExcel(startDate: String, endDate: String) {
        // Slashes in the dates are swapped for dashes so the name has no path separators. For
        // example, startDate "a/b" and endDate "c" give historical_data_a-b_c.xlsx.
        val fileName = "historical_data_${startDate}_${endDate}.xlsx".replace("/","-")
        val dialog = AlertDialog.Builder(requireContext())
            .create().apply {
                setTitle(getString(R.string.payment_history_download)
                        + getString(R.string.historical_data_epi) + "?")
                setMessage(fileName)
                setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_confirm)) { _, _ ->
                    val config = AppConfig.getConfig().optJSONObject("epi")
                    // The base URL comes from the "hitorical_data_action" entry under epi.apiUrls
                    // in the app config. If that entry is missing, confirming does nothing.
                    config?.optJSONObject("apiUrls")?.optString("hitorical_data_action")?.let{ it ->
                        if ((criteria?.count()?:0) > 0) {
                            val criteriaWithAction: MutableList<Pair<String, String>> = mutableListOf(
                                Pair("action", "exportExcel")
                            ).apply {
                                criteria?.let { addAll(it) }
                            }
                            val queryString = buildQueryString(criteriaWithAction)
                            val downloadUrl = it + "?" + queryString?.trim()
                            // createDownloadAction returns a lambda, and the trailing parentheses
                            // run it at once.
                            createDownloadAction(downloadUrl, fileName)()
                        }
                    }
                }
                setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel)) { _, _ ->

                }
            }
        dialog.show()
    }

    /**
     * Same reload path as a pull-to-refresh, but it skips the isRefreshing check.
     */
    override fun didRefresh() {
        items.clear()
        Handler(Looper.getMainLooper()).postDelayed({
            reloading = true
            dataModel.requestData(reloading, criteria, paginated, history)
        }, 0)
    }

    /**
     * The new criteria are kept as a mutable copy, the loading overlay is shown and the list is
     * cleared before a posted, full reload runs with the new criteria.
     */
    override fun didUpdateCritera(criteria: List<Pair<String, String>>?) {
        if (isAdded) {
            hideKeyboardForFragment()
        }
        this.criteria = criteria?.toMutableList()
        binding.flLoading.setVisibleOrGone(true)
        items.clear()
        Handler(Looper.getMainLooper()).postDelayed({
            reloading = true
            dataModel.requestData(reloading, criteria, paginated, history)
        }, 0)
    }

    /**
     * Clears the "appEntry" and "appSubEntry" preferences before popping this fragment, and only
     * while the fragment is attached.
     */
    private fun onBackButtonClick() {
        if(isAdded) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * The confirmation dialog cannot be dismissed by tapping outside it. On confirm, the loading
     * overlay is shown, the items are cleared and the adapter is reset, but no data request is
     * made here.
     */
    private fun reset() {
        if (!isAdded) return
        // Create a confirmation dialog
        AlertDialog.Builder(requireContext())
            .setTitle(
                String.format(
                    getString(R.string.common_confirmation),
                    getString(R.string.common_submit_reset)
                )
            )
            .setPositiveButton(getString(R.string.common_confirm)) { _, _ ->
                loadingLayout?.setVisibleOrGone(true)
                // A null criteria list stays null. Any other list becomes empty.
                criteria = criteria?.let { emptyList() }
                items.clear()
                (binding.recyclerView.adapter as HistoricalDataListAdapter).reset()
            }
            .setNegativeButton(getString(R.string.common_cancel)) { _, _ ->
                // Do nothing - dialog will just close
            }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Returns true only when write permission is already granted. Otherwise it starts the system
     * permission request with request code 28 and returns false, and the user's answer arrives
     * later.
     */
    fun checkStoragePermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 28
            )
            return false
        }
        return true
    }

    /**
     * If a file with this name already exists in the Downloads folder, the success message is
     * shown and nothing is downloaded. Either way, the loading overlay is hidden when the lambda
     * finishes.
     */
    fun createDownloadAction(downloadUrl: String, fileName: String) = {
        Log.i(logTag, "downloadUrl:"+downloadUrl)
        val file = File(
            "/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS,
            fileName
        )
        Log.i(logTag, "file exists:"+file.exists())
        if (!file.exists()) {
            // The save runs only if the fragment is still attached and has a view, since
            // saveInvoiceFile needs requireView for its messages.
            ServerRequest().downloadFile(downloadUrl) { resp ->
                if (isAdded && view != null) {
                    saveInvoiceFile(file, resp)
                }
            }
        }else{
            val viewId = this@HistoricalDataController.requireView()
            val string: String = this@HistoricalDataController.resources.getString(R.string.common_download_success)
            val downMessage = java.lang.String.format(string,
                ": /" + this@HistoricalDataController.resources.getString(R.string.payment_history_download))
            Snackbar.make(viewId, downMessage,
                5000 //ms
            ).show()
        }
        binding.flLoading.setVisibleOrGone(false)
    }

    /**
     * Save the file to device
     */
    fun saveInvoiceFile(file: File, bytes: ByteArray?) {
        // Null bytes mean the download failed: a failure snackbar is shown and nothing is written.
        bytes?: run {
            Snackbar.make(this@HistoricalDataController.requireView(),  R.string.payment_history_download_fail,
                3000 //ms
            ).show()
            return@saveInvoiceFile
        }
        // From Android 10 on, the file goes through MediaStore into the Downloads collection and
        // no storage permission is checked. Older versions write straight to the public Downloads
        // directory.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // this is for android 10 or higher
            val contentResolver = requireContext().contentResolver
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            // insert can return null. In that case nothing is written and the failure message is
            // shown.
            var uri = contentResolver?.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            Log.i(logTag, "uri:" + uri.toString())
            if (uri == null) {
                Snackbar.make(this@HistoricalDataController.requireView(),  R.string.payment_history_download_fail,
                    3000 //ms
                ).show()
            }
            // A row is only written when insert returned a URI. The output stream may itself be
            // null, in which case nothing is written but the success message still shows.
            uri?.let {
                try {
                    contentResolver.openOutputStream(it)?.use {
                        it.write(bytes)
                        it.flush()
                    }

                    val viewId = this@HistoricalDataController.requireView()
                    val string: String = this@HistoricalDataController.resources.getString(R.string.common_download_success)
                    val downMessage = java.lang.String.format(string,
                        ": /" + this@HistoricalDataController.resources.getString(R.string.payment_history_download))
                    Snackbar.make(viewId, downMessage,
                        5000 //ms
                    ).show()
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e(logTag, "Error to save image.")
                    // On a write error the half-created MediaStore row is deleted so no empty
                    // entry is left in Downloads.
                    contentResolver.delete(it, null, null)
                    Snackbar.make(this@HistoricalDataController.requireView(),  R.string.payment_history_download_fail,
                        3000 //ms
                    ).show()
                }
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // If permission is missing, this call only starts the permission request, and the
            // bytes are not saved.
            if (checkStoragePermission()) {
                // this is for android 9 or lower
                val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

                if (!path.exists()) {
                    path.mkdir()
                }
                // Only the name of the passed file is used, placed in the public Downloads
                // directory.
                val destinationFile = File(path, file.name)

                try {
                    val os: OutputStream = FileOutputStream(destinationFile)
                    os.use {
                        it.write(bytes)
                        it.flush()
                    }
                    val viewId = this@HistoricalDataController.requireView()
                    val string: String = this@HistoricalDataController.resources.getString(R.string.common_download_success)
                    val downMessage = java.lang.String.format(string,
                        ": /" + this@HistoricalDataController.resources.getString(R.string.payment_history_download))
                    Snackbar.make(viewId, downMessage,
                        5000 //ms
                    ).show()
                    // On an IOException here, nothing is shown to the user; the error only goes to
                    // the log.
                    Log.d(logTag, "INVOICE saved successful.")
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e(logTag, "Error to save image.")
                }
            }
        }
    }


}
