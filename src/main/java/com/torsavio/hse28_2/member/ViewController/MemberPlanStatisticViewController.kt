/*
 * Shows a member's plan statistics as a form-driven list holding three combined bar-and-line
 * charts, and exports the same query as a CSV download. Setup runs in a fixed order: toolbar and
 * RecyclerView first, then the form, then an initial chart load through the data model. After
 * that, each dropdown change asks for fresh data using the current dropdown values. The data model
 * answers through didGetChart or didFailWithError. didGetChart refills the plan dropdown and
 * rebuilds each chart with createCombinedChart, which stacks bar series by date and fills marker
 * maps kept as fields. The loading flag and the currentMode string gate requests, and the
 * latest_60_Days_Property mode reduces the screen to a download-only report.
 */
package com.torsavio.hse28_2.member.ViewController

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Chart.CusMarkerView
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.ChartFormElement
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FileDownloader
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.cusChart
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.member.Model.MemberPlanStatisticDataModel
import com.torsavio.hse28_2.member.Model.MemberPlanStatisticDataModelDelegate
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement

import app.beltebex.model.PlanStatistic
import app.beltebex.model.Chart
import app.beltebex.model.ChartValue

import app.form2.BasicFormSection
import app.form2.DialogPickerElement
import formbinder.FormCusMultiCheckBoxViewBinder
import app.form2.FormLabelBinder
import app.form2.CheckBoxFormElement
import app.form2.SpinnerFormElement
import app.form2.ChartFormElement as ChartViewBinder

import app.binding.PlanStatisticBinding

import legend.ChartLegendItem
import charts.ColoredXAxisRenderer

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

import prefs.AppPreferences
import com.torsavio.hse28_2.propertyagreement.controller.required
import com.torsavio.hse28_2.propertyagreement.controller.setOptions
import com.torsavio.hse28_2.propertyagreement.controller.value

/**
 * Acts as its own data-model delegate and chart-selection listener. Form elements are always
 * looked up by FormTag ordinal. The loading flag, currentMode, buyRentMode and markerDataMap are
 * shared between the form observers, the delegate callbacks and chart building.
 */
class MemberPlanStatisticViewController : ErrorHandlingFragment(), MemberPlanStatisticDataModelDelegate, OnChartValueSelectedListener {
    /**
     * Besides logging, this string is the page name passed to logPageView and to the analytics
     * page start and end calls.
     */
    val logTag22: String = "MemberPlanStatisticVC"
    // TODO: Rename and change types of parameters
    var firstArgument: String? = null
    var secondArgument: String? = null
    // View Binding
    private var _binding: PlanStatisticBinding? = null
    /**
     * The non-null assertion throws before onCreateView and after onDestroy nulls _binding. The
     * download callback therefore uses _binding directly instead of this getter.
     */
    val binding : PlanStatisticBinding get() = _binding!!

    private var form: FormBuildHelper? = null
    private var recyclerView: RecyclerView? = null
    private var dataModel : MemberPlanStatisticDataModel? = null
    /**
     * Pixel height given to every chart built in createCombinedChart; set in onViewCreated before
     * any chart exists.
     */
    private var chartHeight = 0

    /**
     * Last report type chosen in the mode dropdown, set by setMode. It decides whether requests
     * are skipped, which download action is used, and how line values are rounded.
     */
    private var currentMode : String? = null

    /**
     * These constants spell the same strings that didGetChart matches against each chart's type.
     */
    enum class CHART_TYPE {
        performance,
        performance_existing,
        performance_new
    }

    /**
     * Form elements are registered with the ordinal as their id, so reordering these entries
     * changes which element each lookup finds. The string values are not used in lookups.
     */
    enum class FormTag(val value: String) {
        planId("planId"),
        buyRent("buyRent"),
        mode("mode"),
        submit(""),

        remminder(""),
        performance(""),

        performance_existing(""),

        performance_new("")

    }

    /**
     * Formats x-axis labels as dates taken from refList by position. It also records which axis
     * entry is being labelled in highlightIndex.
     */
    class ChartLabelFormatter(private val refList: List<ChartValue>) : ValueFormatter() {
        var highlightIndex:Int? = null

        /**
         * Resets highlightIndex, then stores the position in axis.mEntries of the entry equal to
         * value; with several equal entries the last one wins. For example, entries [0, 1, 2] and
         * value 2 give 2. The text itself comes from the base class, which routes to
         * getFormattedValue.
         */
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            Log.i("valueFormatter","value: $value axis:$axis")
            highlightIndex = null
            axis?.mEntries?.let { its ->
                var index = 0
                its.forEach { f ->
                    if (f == value) {
                        this.highlightIndex = index
                    }
                    index++
                }
            }
            return super.getAxisLabel(value, axis)
        }

        override fun getFormattedValue(value: Float): String {
            // toInt truncates toward zero, so an axis value of 1.7 reads the date at index 1.
            val index = value.toInt()
            if (refList.isEmpty()) return ""
            Log.i("valueFormatter","get index: ${index % refList.size }")
            // The index wraps with modulo, so an axis value past the end reuses an earlier date.
            // For example, 5 with 4 points shows the date of entry 1. An empty refList gives an
            // empty label.
            val entry = refList[index % refList.size]
            return entry.date ?: ""
        }
    }

    private var markerView :CusMarkerView? = null
    private var axisColors: Array<Int>? = null

    // 1. 准备数据容器：映射 "全局唯一ID" -> "显示文本"
    private val markerDataMap = mutableMapOf<String, Pair<String, String>>()

    /**
     * Labels only whole numbers and blanks the rest, so a value of 3.0 shows "3" and 2.5 shows
     * nothing. It is applied to the right axis that the bars depend on.
     */
    class IntegerAxisFormatter: ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            val barInt = value.toInt()
            if(value == barInt.toFloat()) {
                return Math.floor(value.toDouble()).toInt().toString()
            }
            return ""
        }
    }

    /**
     * Empty on purpose: reactions to value changes are attached per element through valueObservers
     * in the configure methods.
     */
    class FormValueListener : OnFormElementValueChangedListener {
        override fun onValueChanged(formElement: BaseFormElement<*>) {

        }
    }

    /**
     * Remembers the last non-empty buy/rent choice, so the BUY/RENT options can be rebuilt with
     * the same selection after leaving the 60-day mode.
     */
    private var buyRentMode : String = "BUY"

    /**
     * Set when a request starts and cleared in didGetChart, in didFailWithError and when setMode
     * enters the 60-day mode. While it is set, further refreshes are dropped, not queued.
     */
    private var loading = false

    private val defaultTextSize = 24

    /**
     * Sends the current plan, buy/rent and mode selections to the data model and shows the
     * spinner. The answer arrives later through didGetChart or didFailWithError, which hide the
     * spinner and clear loading.
     */
    private fun requestPlanStatistics(){
        if(loading || currentMode == "latest_60_Days_Property") {
            return
        }
        loading = true
        binding.rlLoading.visibility = View.VISIBLE
        val params = mutableListOf<Pair<String, String>>()
        // A missing element or a null value becomes an empty string, so the request always carries
        // all three keys.
        val planId = (form?.getFormElement(FormTag.planId.ordinal) as? DropDownFormElement)?.value ?: ""
        val buyRent = (form?.getFormElement(FormTag.buyRent.ordinal) as? DropDownFormElement)?.value ?: ""
        val mode = (form?.getFormElement(FormTag.mode.ordinal) as? DropDownFormElement)?.value ?: ""
        params.add(Pair("planId", planId))
        params.add(Pair("buyRent", buyRent))
        params.add(Pair("mode", mode))

        dataModel?.loadChart(params)
    }

    /**
     * Stored as a function value so that the dropdown and button observers all call the same
     * refresh entry point.
     */
    private val planRefreshAction: () -> Unit = this::requestPlanStatistics

    /**
     * Returns true only when the write permission is already granted. Otherwise it starts the
     * system request and returns false, and the caller skips writing for that download.
     */
    private fun checkStoragePermission() : Boolean {

        if(ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),28)
            return false
        } else {
            return true
        }
    }

    /**
     * Asks for confirmation and then downloads the statistics export for the current dropdown
     * selections. The dialog shows the file name, built from the selected display names and a
     * timestamp with second precision.
     */
    private fun didDownloadExcel() {
        val planId = (this.form?.getFormElement(FormTag.planId.ordinal) as? DropDownFormElement)?.value ?: ""
        val buyRent = (this.form?.getFormElement(FormTag.buyRent.ordinal) as? DropDownFormElement)?.value ?: ""
        val mode = (this.form?.getFormElement(FormTag.mode.ordinal) as? DropDownFormElement)?.value ?: ""

        val modeDisplay = (this.form?.getFormElement(FormTag.mode.ordinal) as? DropDownFormElement)?.getSelectedName() ?: ""
        val buyRentDisplay = (this.form?.getFormElement(FormTag.buyRent.ordinal) as? DropDownFormElement)?.getSelectedName() ?: ""
        val planIdDisplay = (this.form?.getFormElement(FormTag.planId.ordinal) as? DropDownFormElement)?.getSelectedName() ?: ""

        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val dateString = sdf.format(Date())

        // For example, plan "Gold", buy/rent "Buy" and mode "Daily" give
        // Gold_Buy_Daily_<timestamp>.csv. In the 60-day mode the buy/rent value is the empty
        // option, so that part of the name is dropped.
        val defaultDownloadFileName = if(buyRent.isEmpty()) {
            "${planIdDisplay}_${modeDisplay}_$dateString.csv"
        } else {
            "${planIdDisplay}_${buyRentDisplay}_${modeDisplay}_$dateString.csv"
        }

        val alert = AlertDialog.Builder(requireContext()).create()
        alert.setTitle(getString(R.string.payment_history_download) + getString(R.string.member_plan_property_report) + "?")

        alert.setMessage(defaultDownloadFileName)
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_confirm)) { dialog: DialogInterface, which: Int ->
            val config = AppConfig.shared.getConfig()
            // The endpoint is read from the member.apiUrls.statistic_doaction entry of the app
            // config. When the member or apiUrls object is missing, the confirm button does
            // nothing.
            val member = config.optJSONObject("member") ?: return@setButton
            val apiUrls = member.optJSONObject("apiUrls") ?: return@setButton
            val plistJSON = apiUrls.optString("statistic_doaction") ?: return@setButton

            // The 60-day property mode requests a property export by plan only. Every other mode
            // requests the chart export and also sends buyRent and mode.
            val additionalParams : String = if(this.currentMode == "latest_60_Days_Property") {
                val params = listOf(
                    Pair("action", "download_property_excel"),
                    Pair("planId", planId)
                )
                AppUtils.toQueryString(params).trim()
            } else {
                val params = listOf(
                    Pair("action", "download_excel"),
                    Pair("buyRent", buyRent),
                    Pair("planId", planId),
                    Pair("mode", mode)
                )
                AppUtils.toQueryString(params).trim()
            }

            // The result has the form endpoint?action=...&planId=..., and the spinner stays
            // visible until downloadFile's callback hides it.
            var downloadUrl = plistJSON+"?$additionalParams"
            binding.rlLoading.visibility = View.VISIBLE
            downloadFile(downloadUrl,defaultDownloadFileName)
        }
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel)) { dialog: DialogInterface, which: Int ->
        }

        alert.show()
    }

    /**
     * Fetches the bytes at downloadUrl and saves them under the given name in the public Downloads
     * folder. From Android Q it writes through MediaStore; below Q it writes to the file directly.
     */
    private fun downloadFile(downloadUrl: String, defaultDownloadFileName: String) {
        Log.i(logTag22, "downloadUrl:$downloadUrl")

        val file = File("/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS, defaultDownloadFileName)
        Log.i(logTag22, "file exists:${file.exists()}")
        // A file with the same name already in Downloads skips the fetch. Because the name holds a
        // timestamp to the second, this only happens for repeated confirms within the same second.
        if(!file.exists()) {

            val fileDownloader = FileDownloader();
            fileDownloader.download(downloadUrl) { data ->
                _binding?.rlLoading?.visibility = View.GONE
                // The fetch can finish after the fragment is detached or its view is destroyed;
                // the spinner is hidden first, then nothing else touches the UI.
                if (!isAdded || view == null) return@download
                if(data == null ) {
                    Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                } else {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val resolver = requireContext().contentResolver

                        val contentValues = ContentValues().apply {
                            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                        }

                        // Inserts a Downloads entry with the display name and relative path. A
                        // null Uri means the insert failed and is reported as a download failure.
                        val imageUri: Uri? = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                        Log.i(logTag22, "uri:$imageUri")
                        if (imageUri != null) {
                            try {
                                resolver.openOutputStream(imageUri)?.use { imageOutStream ->
                                    imageOutStream.write(data)

                                    imageOutStream.flush()
                                }
                                val msg = resources.getString(R.string.payment_history_download_finish) + "\n" + "/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS+ "/" +file.name
                                Snackbar.make(requireView(),msg , 3000).show()
                            } catch (e: IOException) {
                                e.printStackTrace();
                                Log.e(logTag22,"Error to save image.");
                                // Removes the entry inserted above, so a failed write leaves no
                                // empty file in Downloads.
                                resolver.delete(imageUri, null, null)
                                Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                            }
                        } else {
                            Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                        }

                    } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // On this path a saved file produces only a log line, while a write error
                        // is logged without a snackbar.
                        if (checkStoragePermission()) {
                            val mDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            if (!mDir.exists()) {
                                mDir.mkdir();
                            }
                            val file = File(mDir, file.name);
                
                            try {
                                FileOutputStream(file).use { fos ->
                                    fos.write(data)
                
                                    fos.flush();
                                }
                                Log.d(logTag22,"INVOICE saved successful.");
                            } catch (e: IOException) {
                                e.printStackTrace();
                                Log.e(logTag22,"Error to save image.");
                            }
                        }
                    }
                }
            }
        } else {
            // With no download to wait for, the spinner hides at once.
            binding.rlLoading.visibility = View.GONE
        }
    }

    /**
     * Skips the pop when the fragment is no longer attached, so a late back or toolbar press does
     * not act on a fragment manager it has left.
     */
    private fun popBackStackAction() {
        if(!this.isAdded) return
        this.parentFragmentManager.popBackStack()
    }

    private val popAction : () -> Unit = this::popBackStackAction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstArgument = it.getString("param1")
            secondArgument = it.getString("param2")
        }

        // Registered with this fragment as the lifecycle owner, so the dispatcher drops the
        // callback when the fragment is destroyed. While the callback is active, back presses only
        // pop this fragment.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button event
                popAction.invoke()
            }
        }
        this.activity?.onBackPressedDispatcher?.addCallback(this,callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = PlanStatisticBinding.inflate(inflater, container,false)
        return binding.root
    }

    /**
     * Cancels requests tagged with this fragment and its id before dropping the binding, the data
     * model, the form and the list. After this, the binding getter throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppUtils.cancelRequests(this,this.id)

        _binding = null
        dataModel = null
        form = null
        recyclerView = null
    }

    override fun onNothingSelected() {
        Log.i(logTag22,"onNothingSelected")
    }

    override fun onPause() {
        super.onPause()
        // Page start and end are reported only when the analytics preference is on and the
        // fragment is attached; otherwise requireContext could throw.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag22)
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logPageView(this, "${logTag22}_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag22)
        }
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        Log.i(logTag22,"Entry: ${e.toString()} h: ${h.toString()}")
        Log.i(logTag22, "Entry")
    }

    /**
     * Shows the spinner, creates the data model with this fragment as delegate, and sizes charts
     * at a third of getScreenSize's second value. Then it builds the UI and calls loadChart with
     * no parameters for the first result.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logPageView(this, logTag22)

        binding.rlLoading.visibility = View.VISIBLE
        this.dataModel = MemberPlanStatisticDataModel(requireContext())
        this.dataModel?.delegate = this
        this.chartHeight = AppUtils.getScreenSize(requireContext()).second / 3
        // setupHeaderAndList must run before buildForm, because buildForm returns early when
        // recyclerView is still null.
        CoroutineScope(Dispatchers.Main).launch {
            setupHeaderAndList()
            buildForm()
            withContext(Dispatchers.Main) {
                dataModel?.loadChart()
            }
        }
    }

    /**
     * Wires the toolbar title, the throttled back button and the Excel export action, and prepares
     * the RecyclerView that hosts the form.
     */
    private fun setupHeaderAndList() {
        binding.toolBar.tvTitle.setText(resources.getString(R.string.member_plan_property_report))
        binding.toolBar.btnBack.setOnClickListener ( object : ThrottledClickListener() {
            override fun onThrottledClick(v : View) {
                popAction.invoke()
            }
        })

        this.recyclerView = binding.rvPlanStatistic
        val layoutManager = LinearLayoutManager(requireContext())
        this.recyclerView?.layoutManager = layoutManager
        this.recyclerView?.setOverScrollMode(View.OVER_SCROLL_NEVER)
        this.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical movement counts. Elements that are missing or whose chart is not a
                // CombinedChart are skipped by the safe casts.
                if (dy != 0) {
                    // Clear chart highlights while the list scrolls
                    (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.performance.ordinal) as? ChartFormElement)?.getChart()
                        ?.let {
                            it as? CombinedChart
                        }?.highlightValues(null)

                    (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.performance_existing.ordinal) as? ChartFormElement)?.getChart()
                        ?.let {
                            it as? CombinedChart
                        }?.highlightValues(null)

                    (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.performance_new.ordinal) as? ChartFormElement)?.getChart()
                        ?.let {
                            it as? CombinedChart
                        }?.highlightValues(null)
                }
            }
        })

        // The action icon is shown and tinted black, and its throttled click opens the download
        // confirmation in didDownloadExcel.
        binding.toolBar.ivAction.apply {
            visibility = View.VISIBLE
            this.setImageResource(R.drawable.microsoft_excel)
            this.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_black), PorterDuff.Mode.SRC_IN)
            this.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    didDownloadExcel()
                }
            })
        }
    }

    /**
     * Builds the form on the RecyclerView with populateForm, then registers the custom view
     * binders the form's element types need.
     */
    private fun buildForm() {
        val listener = FormValueListener()
        val recyclerView2 = this.recyclerView ?: return

        form = com.thejuki.kformmaster.helper.form(recyclerView2, listener, true) {
            populateForm(this)
        }

        form?.apply {
            val form1 = this
            form1.registerCustomViewBinder(BasicFormSection(form1, null).viewRenderer())
            form1.registerCustomViewBinder(FormLabelBinder(requireContext(), form1,null).renderer)
            form1.registerCustomViewBinder(FormCusMultiCheckBoxViewBinder(requireContext(),form1,null).renderer)
            form1.registerCustomViewBinder(SpinnerFormElement(requireContext(),form1, null).renderer)
            form1.registerCustomViewBinder(CheckBoxFormElement(requireContext(),form1, null).adapter)
            form1.registerCustomViewBinder(DialogPickerElement(requireContext(), form1, null).viewRenderer())
            form1.registerCustomViewBinder(ChartViewBinder(requireContext(), form1, null).renderer)
        }
    }

    /**
     * Adds the elements in display order: three dropdowns, a hidden search button, the download
     * header, then each chart followed by a header. The untagged headers are never looked up,
     * because they use the builder's default id.
     */
    private fun populateForm(form: FormBuildHelper) {
        form.cusPickerDropDown(FormTag.planId.ordinal) {
            configurePlanIdDropDown(this)
        }

        form.cusPickerDropDown(FormTag.buyRent.ordinal) {
            configureBuyRentDropDown(this)
        }

        form.cusPickerDropDown(FormTag.mode.ordinal) {
            configureReportTypeDropDown(this)
        }

        form.button(FormTag.submit.ordinal) {
            configureSearchButton(this)
        }

        form.requiredHeader {
            configureDownloadHeader(this)
        }

        form.cusChart(FormTag.performance.ordinal) {
            configurePerformanceChart(this)
        }

        form.requiredHeader(FormTag.remminder.ordinal) {
            configureRemindHeader(this)
        }

        form.cusChart(FormTag.performance_existing.ordinal) {
            configureExistingChart(this)
        }

        form.requiredHeader {
            configureHiddenHeaderTwo(this)
        }

        form.cusChart(FormTag.performance_new.ordinal) {
            configureNewChart(this)
        }

        form.requiredHeader {
            configureHiddenHeader(this)
        }
    }

    private fun configurePlanIdDropDown(f: DropDownFormElement) {
        f.title = getString(R.string.member_property_plan)
        f.required = false

        // The single "--" placeholder with an empty id stays selected until didGetChart replaces
        // it with the plans from the response.
        val options = mutableListOf(
            CategoryItem("", "--",true),
        )
        f.setOptions(options)

        // Each plan change triggers a refresh; while a request is loading, the change is dropped.
        f.valueObservers.add { id, element ->
            Log.i(logTag22, " planId: $id")
            planRefreshAction.invoke()
        }
    }

    private fun configureBuyRentDropDown(f: DropDownFormElement) {
        f.title = getString(R.string.property_list_buyrent)
        f.required = true

        val options = mutableListOf(
            CategoryItem("BUY", getString(R.string.plan_buy),this.buyRentMode == "BUY"),
            CategoryItem("RENT", getString(R.string.plan_rent), this.buyRentMode == "RENT")
        )
        f.setOptions(options)

        f.valueObservers.add { id, element ->
            Log.i(logTag22, " buyRent: $id")
            // A null or empty id, such as the "Any" option used in the 60-day mode, leaves
            // buyRentMode unchanged but still triggers a refresh.
            if(id !=null  && id.isNotEmpty()) {
                buyRentMode = id
            }
            planRefreshAction.invoke()
        }
    }

    private fun configureReportTypeDropDown(f: DropDownFormElement) {
        f.title = resources.getString(R.string.member_plan_property_report_type)
        f.required = true

        // "daily" is preselected, so the first change request after the initial load is sent with
        // mode daily unless the user picks another type.
        val options = mutableListOf(
            CategoryItem("daily", resources.getString(R.string.member_plan_property_report_type_daily),true),
            CategoryItem("lastmonth", resources.getString(R.string.member_plan_property_report_type_lastmonth)),
            CategoryItem("weekly", resources.getString(R.string.member_plan_property_report_type_weekly)),
            CategoryItem("monthly", resources.getString(R.string.member_plan_property_report_type_monthly)),
            CategoryItem("weekly_half_year", resources.getString(R.string.member_plan_property_report_type_weekly_half_year)),
            CategoryItem("latest_60_Days_Property", resources.getString(R.string.member_plan_property_report_property_download))
        )
        f.setOptions(options)

        f.valueObservers.add { id, element ->
            Log.i(logTag22, " mode: $id")
            // setMode runs before the refresh so that requestPlanStatistics sees the new
            // currentMode. For latest_60_Days_Property, the refresh then returns without a
            // request.
            this.setMode(id ?: "")
            planRefreshAction.invoke()
        }
    }

    /**
     * Stores the mode and adapts the form. The 60-day mode disables buy/rent with a single "Any"
     * option, hides all three charts and clears the reminder text. Any other mode re-enables
     * buy/rent with the remembered choice selected.
     */
    fun setMode(mode:String) {
        currentMode = mode
        if(mode == "latest_60_Days_Property") {
            // Clean All buyRent options
            val form = this.form
            (form?.getFormElement(FormTag.buyRent.ordinal) as? DropDownFormElement)?.let { f ->
                f.enabled = false
                val options = mutableListOf(
                    CategoryItem("", getString(R.string.common_any),true)
                )
                f.setOptions(options)
            }

            (form?.getFormElement(FormTag.performance.ordinal) as? ChartFormElement)?.visible = false
            (form?.getFormElement(FormTag.performance_existing.ordinal) as? ChartFormElement)?.visible = false
            (form?.getFormElement(FormTag.performance_new.ordinal) as? ChartFormElement)?.visible = false

            (form?.getFormElement(FormTag.remminder.ordinal) as? FormHeaderElement)?.title = ""

            // Clearing loading here lets a later mode change start a request even if one was in
            // flight when this mode was chosen.
            loading = false;
            return
        }
        // Charts hidden by the 60-day branch stay hidden until the next didGetChart shows them
        // again.
        val form = this.form
        (form?.getFormElement(FormTag.buyRent.ordinal) as? DropDownFormElement)?.let { f ->
            f.enabled = true

            val options = mutableListOf(
                CategoryItem("BUY", getString(R.string.plan_buy),this.buyRentMode == "BUY"),
                CategoryItem("RENT", getString(R.string.plan_rent),this.buyRentMode == "RENT")
            )

            f.setOptions(options)
        }
    }

    private fun configureSearchButton(f: FormButtonElement) {
        f.value = resources.getString(R.string.common_search)
        f.valueTextColor = ContextCompat.getColor(requireContext(), R.color.colorWhite)
        f.backgroundColor = ContextCompat.getColor(requireContext(), R.color.color_hse28green)
        f.required = false
        // The button is hidden, so refreshes come from the dropdown observers; its observer would
        // trigger the same refresh.
        f.visible = false

        f.valueObservers.add { id, element ->
            planRefreshAction.invoke()
        }
    }

    private fun configureDownloadHeader(f: FormHeaderElement) {
        f.title = resources.getString(R.string.member_plan_property_report_download)
        f.titleTextColor = ContextCompat.getColor(requireContext(), R.color.color_golden)
        f.required = false
    }

    private fun configurePerformanceChart(f: ChartFormElement) {
        // Each chart starts hidden and is shown only when a response contains a chart of its type.
        // The same holds for the other two chart configurers.
        f.visible = false
        f.required = false
        f.valueObservers.add { id, element ->
            Log.i(logTag22, " chart_1: $id")
        }
    }

    private fun configureRemindHeader(f: FormHeaderElement) {
        // The title starts empty and is later filled by didGetChart from the first chart's bottom
        // description.
        f.title = ""
        f.required = false
    }

    private fun configureExistingChart(f: ChartFormElement) {
        f.visible = false
        f.required = false
        f.valueObservers.add { id, element ->
            Log.i(logTag22, " chart_2: $id")
        }
    }

    private fun configureHiddenHeader(f: FormHeaderElement) {
        f.title = ""
        f.required = false
    }

    private fun configureHiddenHeaderTwo(f: FormHeaderElement) {
        f.title = ""
        f.required = false
    }

    private fun configureNewChart(f: ChartFormElement) {
        f.visible = false
        f.required = false
        f.valueObservers.add { id, element ->
            Log.i(logTag22, " chart_3: $id")
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Hides the spinner and clears loading so the next dropdown change can send a new request.
        super.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        binding.rlLoading.visibility = View.GONE
        loading = false
    }

    /**
     * Rebuilds the screen from a response. It fills the plan dropdown, selecting the plan whose id
     * equals the response's planId, hides every chart, sets the reminder text, and then rebuilds
     * and shows one chart per recognised type. Types other than the three handled here are
     * ignored.
     */
    override fun didGetChart(planStatistic: PlanStatistic?) {
        Log.i(logTag22, "didGetChart: $planStatistic")
        binding.rlLoading.visibility = View.GONE

        val options = mutableListOf<CategoryItem>()
        // A null plan list leaves the options empty, so the dropdown is set to an empty list.
        planStatistic?.plans?.let {
            it.forEachIndexed { index, p ->
                options.add(CategoryItem(p.id, p.name, (p.id == planStatistic.planId)))
            }
        }

        (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.planId.ordinal) as? DropDownFormElement)?.setOptions(options)
        (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.performance.ordinal) as? ChartFormElement)?.visible = false
        (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.performance_existing.ordinal) as? ChartFormElement)?.visible = false
        (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.performance_new.ordinal) as? ChartFormElement)?.visible = false

        // The reminder text comes from the first chart's "chart_desc_bottom" description. When
        // that chart lacks the key, or there are no charts, the header becomes empty.
        if((planStatistic?.charts?.size ?: 0) > 0) {
            (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.remminder.ordinal) as? FormHeaderElement)?.let { f ->
                f.title = planStatistic?.charts?.firstOrNull()
                    ?.descs?.firstOrNull {
                        it.key == "chart_desc_bottom"
                    }?.value ?: ""
            }
        } else {
            (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.remminder.ordinal) as? FormHeaderElement)?.title = ""
        }

        // Charts need a context, so they are rebuilt only while the fragment is attached. loading
        // is cleared either way.
        if (isAdded) {
            val ctx = requireContext()

            // 清空上次数据
            markerDataMap.clear()

            // 遍历图表
            planStatistic?.charts?.forEach { chartData ->
                when (chartData.type) {
                    "performance_existing" -> {
                        val combinedChart = createCombinedChart(chartData, ctx)
                        (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.performance_existing.ordinal) as? ChartFormElement)?.let { f ->
                            f.title = chartData.title
                            f.visible = true
                            f.setChart(combinedChart)
                        }
                    }

                    "performance_new" -> {
                        val combinedChart = createCombinedChart(chartData, ctx)
                        (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.performance_new.ordinal) as? ChartFormElement)?.let { f ->
                            f.title = chartData.title
                            f.visible = true
                            f.setChart(combinedChart)
                        }
                    }

                    "performance" -> {
                        val combinedChart = createCombinedChart(chartData, ctx)
                        (this@MemberPlanStatisticViewController.form?.getFormElement(FormTag.performance.ordinal) as? ChartFormElement)?.let { f ->
                            f.title = chartData.title
                            f.visible = true
                            f.setChart(combinedChart)
                        }
                    }
                }
            }
        }
        loading = false
    }

    /**
     * Builds one CombinedChart from a chart payload. Bar series are grouped by date into stacked
     * bars on the right axis, and the first line series is drawn on the left axis. Marker data is
     * attached and the x-axis labels are taken from the first series' dates.
     */
    fun createCombinedChart(
        chartData: Chart,
        ctx: Context
    ): CombinedChart {

        // A single color for the custom x-axis renderer, reset on each build.
        this.axisColors = arrayOf(
            ctx.getColor(R.color.color_black)
        )
        val combinedChart = CombinedChart(ctx)
        val view = combinedChart
        view.setOnChartValueSelectedListener(this)

        // Arguments are left, top, right and bottom in the chart's offset units, leaving room
        // above for the marker and below for the legend.
        view.setExtraOffsets(0.0f, 50.0f, 0.0f, 20.0f)

        val description = view.getDescription()
        description?.setEnabled(false)
        view.setTouchEnabled(true)
        // Bars are drawn first, so the line stays visible on top of them.
        view.setDrawOrder(
            arrayOf(
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.LINE
            )
        )

        view.setDragEnabled(true)
        // Dragging and tap or drag highlighting stay on for the marker, while every form of zoom
        // is off.
        view.setScaleEnabled(false)
        view.setDrawGridBackground(false)
        view.setHighlightPerDragEnabled(true)
        view.setHighlightPerTapEnabled(true)
        view.setPinchZoom(false)
        view.setBackgroundColor(Color.TRANSPARENT)
        view.animateX(500)

        val legend = view.getLegend()
        if (legend != null) {
            legend.setForm(Legend.LegendForm.LINE)
            legend.setTextSize(10.0f)
            legend.setTextColor(Color.BLACK)
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL)
            legend.setDrawInside(false)
            legend.setWordWrapEnabled(true)
        }

        val xAxis = view.getXAxis()
        if (xAxis != null) {
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setTextSize(8.0f)
            xAxis.setTextColor(Color.BLACK)
            xAxis.setDrawGridLines(false)
            xAxis.setDrawAxisLine(false)
        }

        val sdkInt = Build.VERSION.SDK_INT

        // On API levels above 28, grid lines are switched on for the right axis and off for the
        // left one; on 28 and below those calls are skipped.
        if (sdkInt <= 28) {
            view.getAxisRight()?.setTextColor(-7829368)
        } else {
            view.getAxisRight()?.setTextColor(-7829368)
            view.getAxisRight()?.setDrawGridLines(true)
        }

        if (sdkInt <= 28) {
            view.getAxisLeft()?.setTextColor(-16776961)
            // The right axis, which holds the bars, starts at zero.
            view.getAxisRight()?.setAxisMinimum(0.0f)
        } else {
            view.getAxisLeft()?.setTextColor(-16776961)
            view.getAxisRight()?.setAxisMinimum(0.0f)
            view.getAxisLeft()?.setDrawGridLines(false)
        }

        val colors = this.axisColors
        if (colors != null) {
            // Replaces the default x-axis renderer with one given the colors above.
            view.setXAxisRenderer(
                ColoredXAxisRenderer(
                    view.getViewPortHandler(), view.getXAxis(),
                    view.getTransformer(YAxis.AxisDependency.LEFT),
                    colors
                )
            )
        }
        view.getAxisRight()
            ?.setValueFormatter(MemberPlanStatisticViewController.IntegerAxisFormatter()) // ZERO decimals

        // Set the height in pixels programmatically
        view.setLayoutParams(RelativeLayout.LayoutParams(-1, this.chartHeight))

        Log.i(logTag22,"3 point: ${AppUtils.formatDecimal("2.0927848") }")

        val linearBarLineData = CombinedData()

        val barEntriesList = mutableListOf<BarEntry>()
        var refBarEntries : List<ChartValue> = ArrayList()
        // The x-axis label dates come from the first series of any type. An empty or missing
        // series list gives no labels.
        if ((chartData.series?.size ?: 0) > 0) {
            refBarEntries = chartData.series?.get(0)?.data?.toMutableList() ?: ArrayList()
        }

        val dataMap = mutableMapOf<String, MutableList<ChartLegendItem>>()
        var refBarKey = "??"
        val dateBarDataPair = mutableMapOf<String, MutableList<Float>>()
        val colorList = mutableListOf<Int>()
        val labelList = mutableListOf<String>()
        var multipleBarData = false

        chartData.series?.let {
            val bars = it.filter { c -> c?.type == "bars"  }
            // With more than one bar series, the marker is told to show the multi-series map.
            multipleBarData = bars.size > 1

            // from colum 1, total summary or group by date
            val firstBarAxis = try {
                bars.firstOrNull()?.yAxisId
            } catch (e: Exception) {
                null
            }
            refBarKey = chartData.vAxes?.firstOrNull {
                    l -> l?.id == firstBarAxis
            }?.title ?: "??"

            // Walks every bar point that has a date. Its value is parsed to a float, with 0 for a
            // missing value, and appended to that date's stack. A marker item is also stored under
            // the reference key plus the point's index.
            bars.forEach { c ->
                c?.data?.forEachIndexed { cIndex, n ->
                    n.date?.let { a ->
                        // To grouping by date
                        val f = n.value?.let { b ->
                            AppUtils.parseDouble(b)
                        }?.toFloat() ?: 0f

                        // Stacks follow series order. For example, series A with dates d1 = 3 and
                        // d2 = 5 and series B with d1 = 1 and d2 = 2 give d1 → [3, 1] and d2 → [5,
                        // 2]. A date present in only one series gets a shorter stack.
                        if (dateBarDataPair[a] == null) {
                            dateBarDataPair[a] = mutableListOf(f)
                        } else {
                            dateBarDataPair[a]?.let { k ->
                                k.add(f)
                                dateBarDataPair[a] = k.toMutableList()
                            }
                        }

                        val refBarData = "${refBarKey}${cIndex}"
                        // To hold data for showing marker
                        if (dataMap[refBarData] == null) {
                            dataMap[refBarData] = mutableListOf(ChartLegendItem(a, c.name ?: "",c.color ?: "",n.value ?: ""))
                        } else {
                            dataMap[refBarData]?.let { l ->
                                l.add(ChartLegendItem(a, c.name ?: "",c.color ?: "",n.value ?: ""))
                                dataMap[refBarData] = l.toMutableList()
                            }
                        }
                    }
                }

                // Labels and colors are added once per bar series, in the same order as the stack
                // values, so each stack segment gets its series color.
                labelList.add(c?.name ?: "")
                // 直接用原始color
                colorList.add(Color.parseColor(c?.color ?: "#4976d2"))
            }
        }

        var listIndex = 0f

        Log.i(logTag22, "dateDataPair: ${dateBarDataPair.size}")

        // The map keeps insertion order, so bar x positions 0, 1, 2… follow the order in which
        // dates first appear across the bar series.
        dateBarDataPair.forEach { k, v ->
            barEntriesList.add(BarEntry(listIndex, v.toFloatArray(), refBarKey))
            listIndex += 1f
        }

        val barDataSet = BarDataSet(barEntriesList,"")

        barDataSet.setColors(colorList)
        // One bar series labels the whole data set, while several name each stack segment in the
        // legend. With no bar series, no label is set.
        if(labelList.size == 1) {
            barDataSet.setLabel(labelList.first())
        } else if(labelList.size > 1 ) {
            barDataSet.setStackLabels(labelList.toTypedArray())
        }
        barDataSet.setDrawIcons(false)
        barDataSet.setDrawValues(false)
        barDataSet.setHighlightEnabled(true)
        barDataSet.setHighLightColor(Color.rgb(0, 0, 0))
        barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)

        val barData = BarData(barDataSet)
        barData.setValueTextSize(10.0f)
        barData.setBarWidth(0.6f)

        linearBarLineData.setData(barData)

        // Only the first series typed "line" is drawn; any further line series are ignored.
        val chartLine = chartData.series?.firstOrNull {
            it?.type == "line"
        }

        chartLine?.let { line ->
            val data = LineData()
            val lineEntries = mutableListOf<Entry>()

            // Each line point is placed at its list index, so it lines up with a bar only when the
            // line's dates are in the same order as the bar dates.
            line.data?.forEachIndexed { cIndex, n ->

                when(currentMode) {
                    "weekly_half_year" -> {

                        // In weekly_half_year mode, the plotted value and the marker text both go
                        // through toTwoDecimals.
                        val f = cIndex.toFloat() // index
                        val k = n.value?.let {
                            AppUtils.toTwoDecimals(it)
                        } ?: 0f

                        val l = Entry(f, k, line.name)
                        lineEntries.add(l)

                        markerDataMap["${line.name}${cIndex}"] = Pair(n.date ?: "", n.value?.let {
                            AppUtils.toTwoDecimals(it).toString()
                        } ?: "")
                    }
                    else -> {

                        val f = cIndex.toFloat() // index

                        // In other modes, the plotted value uses toRoundedFloat and the marker
                        // text uses parseInt. A missing value plots as 0 and shows empty text.
                        val k = n.value?.let {
                            AppUtils.toRoundedFloat(it)
                        } ?: 0f

                        val l = Entry(f, k, line.name)
                        lineEntries.add(l)

                        markerDataMap["${line.name}${cIndex}"] = Pair(n.date ?: "", n.value?.let {
                            AppUtils.parseInt(it)
                        }?.toString() ?: "")
                    }
                }

            }

            // A missing line color falls back to the default color, the same fallback used for bar
            // colors.
            val d = LineDataSet(lineEntries,line.name)
            d.setAxisDependency(YAxis.AxisDependency.LEFT)
            d.setColor(Color.parseColor(line.color ?: "#4976d2"))
            d.setCircleColor(Color.parseColor(line.color ?: "#4976d2"))
            d.setMode(LineDataSet.Mode.LINEAR)
            d.setDrawValues(false)
            d.setLineWidth(2f)

            d.setCircleRadius(3f)

            d.setFillAlpha(65)
            d.setFillColor(ColorTemplate.getHoloBlue())
            d.setHighLightColor(Color.rgb(244, 117, 117))
            d.setDrawCircleHole(false)

            data.addDataSet(d)
            linearBarLineData.setData(data)
        }

        if (this.isAdded) {
            dataMap.forEach {
                // Each date list per key is reversed in place before being handed to the marker,
                // so items appended last come first.
                it.value.reverse()
            }

            // 直接将 Map 传给 MarkerView
            this.markerView = CusMarkerView(ctx, R.layout.custom_marker_view).also { marker ->
                marker.setChartView(view)

                // The marker formats values to two decimals only in weekly_half_year mode,
                // matching how the line values were prepared.
                marker.displayType =
                    when (currentMode) {
                        "weekly_half_year" -> CusMarkerView.DISPLAY_TYPE.toTwoDecimalPlaces
                        else -> CusMarkerView.DISPLAY_TYPE.ToInt
                    }

                // Each marker gets a copy of markerDataMap as it stands now, so charts built later
                // in the same response carry entries from the earlier charts too.
                marker.dataListMap = markerDataMap.toMap()
                marker.multipleData = multipleBarData
                marker.multiDataListMap = dataMap.toMap()
                Log.i(logTag22, "dataListMap: $markerDataMap")
            }

            view.marker = this.markerView
        }

        // The marker starts hidden and is drawn by the chart only for a highlighted value.
        this.markerView?.visibility = View.GONE

        dateBarDataPair.size

        // With fewer than eight reference points, the label count is forced to that number, giving
        // one label per point. Longer series keep the chart's own label spacing.
        if(refBarEntries.size < 8) {
            view.getXAxis()?.setLabelCount(refBarEntries.size, true)
        }

        view.getXAxis()?.setValueFormatter(
            MemberPlanStatisticViewController.ChartLabelFormatter(
                refBarEntries
            )
        )

        // Data is set after every renderer, formatter and marker is in place, so the first draw
        // already uses them.
        view.setData(linearBarLineData)

        return view
    }

    companion object
}
