package com.torsavio.hse28_2.estate.adapter

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import chart2.ChartData
import chart2.ChartItem
import chart2.ChartValue
import chart2.PinPoint
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.controller.Chart.CusMarkerView
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPixelSize
import com.torsavio.hse28_2.basic.model.spToPixelSize
import com.torsavio.hse28_2.basic.model.styleRadioButtons
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import app.chart2.DetailChart
import hk.com.squarefoot.app.R
import app.binding.DetailChartBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EstateDetailAdapter(
    val viewController: EstateDetailViewController
) : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate,
    PictureGalleryViewControllerDelegate {
    var estateState: State? = null
    var delegate: EstateDetailAdapterDelegate? = null
    var isReady: Boolean = false
    var currentPage: Int = 0
    var totalPages: Int = 0
    var lastRequestTime: Long = 0L
    var onRetry: (() -> Unit)? = null
    var selectedYearIndex: Int = 0
    var carouselView: CarouselView? = null
    var selectedRoomIndex: Int? = null
    var estateId: String? = null
    var estateName: String? = null
    var estateAddress: String? = null
    var isLoading: Boolean = false
    var isMapReady: Boolean = false
    var isFavorite: Boolean = false
    var isCompareMode: Boolean = false
    var hasFloorPlan: Boolean = false
    var priceMap: Map<String, Double> = mutableMapOf()

    abstract class BaseViewHolder<T>(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    /**
     * View holder for a chart item with year-range options. The data model callbacks it receives
     * are left empty.
     */
    inner class AxisFormatters(val binding: DetailChartBinding) : BaseViewHolder<ChartItem>(binding.root),
        OnChartValueSelectedListener, EstateDetailActionDataModelDelegate {
        val startTime: Long = 0L
        val endTime: Long = 0L
        var marker: CusMarkerView? = null
        var lineColors: Array<Int?>? = null
        val actionDataModel: Lazy<EstateDetailActionDataModel>
        val dateFormat = SimpleDateFormat("d/M/yyyy", Locale.ENGLISH)
        val monthFormat = SimpleDateFormat("ym", Locale.ENGLISH)
        var minValues: Array<Int?>? = null
        var chartTitle: String? = null
        val labelPairs: MutableMap<String, Pair<String, String>> = mutableMapOf()

        init {
            // Created on first access, with this holder set as its delegate.
            actionDataModel = lazy {
                EstateDetailActionDataModel(binding.root.context).apply {
                    setDelegate(this@AxisFormatters)
                }
            }
        }

        private fun createRadioButton(
            context: Context,
            id: String,
            name: String,
            isChecked: Boolean,
            isClickable: Boolean
        ): RadioButton {
            val button = RadioButton(context)
            // A generated id lets the RadioGroup report this button through checkedRadioButtonId.
            // The tag carries the given id for lookup later.
            button.id = View.generateViewId()
            button.tag = id
            button.isChecked = isChecked
            button.isClickable = isClickable
            // A non-clickable option is also disabled and is drawn in light grey below.
            button.isEnabled = isClickable
            button.maxLines = 1
            if (state(this@EstateDetailAdapter)) {
                button.setPadding(
                    dpToPixelSize(12.0f, context), dpToPixelSize(3.0f, context),
                    dpToPixelSize(12.0f, context), dpToPixelSize(3.0f, context)
                )
            } else {
                button.setPadding(
                    dpToPixelSize(12.0f, context), spToPixelSize(3.0f, context),
                    dpToPixelSize(12.0f, context), spToPixelSize(4.2f, context)
                )
            }
            button.setButtonDrawable(R.drawable.null_selector)
            button.setBackgroundResource(R.drawable.chart_options_selector)
            button.text = name
            button.setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)
            if (isClickable) {
                if (isChecked) {
                    button.setTextColor(
                        createColorStateListFromResources(
                            context, R.color.color_light_light_grey, R.color.color_white,
                            android.R.attr.state_pressed
                        )
                    )
                } else {
                    button.setTextColor(
                        createColorStateListFromResources(
                            context, R.color.color_acticePressGary, R.color.color_old_lavender_dark,
                            android.R.attr.state_pressed
                        )
                    )
                }
            } else {
                button.setTextColor(context.getColor(R.color.color_LightGray))
            }
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
            button.gravity = Gravity.CENTER
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // These margins are raw pixels, not dp.
            params.setMargins(5, 5, 5, 5)
            params.gravity = Gravity.CENTER
            button.layoutParams = params
            return button
        }

        // Builds the chart only the first time an item with a given key is bound.
        override fun bind(item: ChartItem) {
            Log.i(logTag(), "Chart90IntervalViewHolder is ${item.key}")
            if (!(area(this@EstateDetailAdapter)[item.key] ?: false)) {
                binding.chartTitle.text = if ((item.title?.length ?: 0) > 0) item.title else
                    binding.root.context.resources.getString(
                        R.string.estate_detail_property_sold_price_trend,
                        ""
                    )
                val addressItem = item.value
                chartTitle = addressItem?.selected
                binding.spinnerYears.isVisible = false

                var amont = (item.value
                    ?.options?.size ?: 0)
                if (amont > 0) {
                    // The listener is cleared before options are re-added, so adding the
                    // pre-checked option cannot fire a chart update while the group is still being
                    // filled.
                    binding.rgLayoutYearOptions?.removeAllViews()
                    binding.rgLayoutYearOptions?.setOnCheckedChangeListener(null)
                    item.value
                        ?.options
                        ?.forEach {
                            addRadioOption(binding.rgLayoutYearOptions, it, it.value == item.value?.selected)
                        }
                    binding.yearOptionsLayout.isVisible = true

                    binding.rgLayoutYearOptions?.setOnCheckedChangeListener { group, checkedId ->
                        val selectedButton = group.findViewById<RadioButton>(group.checkedRadioButtonId)
                        val selectedYear = selectedButton?.tag?.toString()
                        if (selectedYear != null) {
                            // ymRange only feeds the log line. The chart itself is narrowed by
                            // filterDatasByRange.
                            val ymRange = item.data?.getOrNull(0)?.values?.let { getYearRange(it, selectedYear) }
                            Log.i(
                                this@EstateDetailAdapter.logTag(),
                                "ymRange is ${ymRange?.first?.let { lazyAddressField(this@EstateDetailAdapter, it) }}"
                            )
                            val _data = filterDatasByRange(item.data, selectedYear)
                            updateChart(
                                _data,
                                item.events?.let { filterEventsByButton(it, selectedYear) }
                            )
                        }
                        binding.rgLayoutYearOptions.styleRadioButtons()
                    }
                } else {
                    binding.spinnerYears.isVisible = false
                }

                binding.llLayoutRoomOptions.isVisible = false
                binding.spinnerRooms.isVisible = false

                // Setup the chart
                setupChart(binding.root.context)

                // Pins are numbered from 1 over the full list before any year filter runs, so a
                // pin keeps the same number whatever range is shown.
                item.events?.forEachIndexed { index, pin ->
                    pin?.index = index + 1
                }

                item.value?.selected?.run {
                    val ymRange = item.data?.getOrNull(0)?.values?.let { getYearRange(it, this) }
                    Log.i(
                        logTag(),
                        "ymRange is ${ymRange?.first?.let { lazyAddressField(this@EstateDetailAdapter, it) }}"
                    )
                    val _data = filterDatasByRange(item.data, this)
                    updateChart(
                        _data,
                        item.events?.let { filterEventsByButton(it, this) }
                    )
                }

                area(this@EstateDetailAdapter)[item.key ?: ""] = true
            }
        }

        override fun didGetAllTransFromUnit(html: String) {
        }

        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?,
        ) {

        }

        override fun didIncrementCounter() {

        }

        override fun didGetFloorPlan(floorPlan: FloorPlan?) {

        }

        override fun didSearchChart(detailChart: DetailChart?) {

        }

        fun dpToPx(dp: Float): Float {
            // Uses the system display density, not the density of the view's own context.
            return dp * Resources.getSystem().displayMetrics.density
        }

        fun filterDatasByRange(datas: List<ChartData?>?, btnValue: String): List<ChartData?>? {
            // Null or empty input is returned as is. Each non-null series is copied with only its
            // values filtered, and null series stay null.
            if (datas.isNullOrEmpty()) return datas
            return datas.map { ds ->
                ds?.copy(values = filterPointsByRange(ds.values, btnValue))
            }
        }

        fun filterPointsByRange(vals: List<ChartValue?>?, btnValue: String): List<ChartValue?>? {
            if (vals.isNullOrEmpty()) return vals
            // Only "1y", "5y" and "10y" narrow the range. Any other value keeps every point.
            val years: Int? = when (btnValue) {
                "1y" -> 1
                "5y" -> 5
                "10y" -> 10
                else -> null
            }
            if (years == null) return vals
            val parsed = vals.mapNotNull { value ->
                parseYearMonth(value?.chartXAxisValue)?.let { ym -> value?.let { ym to it } }
            }
            if (parsed.isEmpty()) return vals
            val latest = parsed.maxOf { it.first }
            val earliest = latest.minusYears(years)
            // The cut-off month itself is excluded. Points whose x value does not parse are
            // dropped once a range applies.
            return parsed.filter { it.first > earliest }.map { it.second }
        }

        fun filterEventsByButton(
            pins: List<PinPoint?>,
            btnValue: String,
            anchorTime: Long? = null
        ): List<PinPoint?> {
            val years: Int? = when (btnValue) {
                "1y" -> 1
                "5y" -> 5
                "10y" -> 10
                else -> null
            }
            return if (years == null) pins else filterEventsByYears(pins, years, anchorTime)
        }

        // Filter events by year range
        fun filterEventsByYears(pins: List<PinPoint?>, years: Int, anchorTime: Long?): List<PinPoint?> {
            // Events with a missing date or one not in d/M/yyyy form are dropped, because the
            // parse failure is caught and yields null.
            val parsed = pins.mapNotNull { e ->
                runCatching { dateFormat.parse(e?.date ?: "")?.time }.getOrNull()?.let { it to e }
            }
            // If no date parses, the result is an empty list, while the point filter returns its
            // input unchanged in that case.
            if (parsed.isEmpty()) return emptyList()
            // A given anchorTime replaces the newest event date, so events after the anchor are
            // dropped.
            val latest = anchorTime ?: parsed.maxOf { it.first }
            val limit = Calendar.getInstance().apply {
                timeInMillis = latest
                // Calendar moves 29 Feb back to 28 Feb when the target year has no leap day.
                add(Calendar.YEAR, -years)
            }.timeInMillis
            // Both ends are kept here, unlike the point filter. Example: latest 15/3/2024 with 1
            // year gives a limit of 15/3/2023, and events on either date stay.
            return parsed.filter { it.first in limit..latest }.map { it.second }
        }

        fun getYearRange(vals: List<ChartValue?>?, btnValue: String): Pair<YearMonth, YearMonth>? {
            val years: Int? = when (btnValue) {
                "1y" -> 1
                "5y" -> 5
                "10y" -> 10
                else -> null
            }
            if (vals.isNullOrEmpty()) return null
            val parsed = vals.mapNotNull { parseYearMonth(it?.chartXAxisValue) }
            if (parsed.isEmpty()) return null
            // parsed is non-empty here, so max and min always exist.
            val latest = parsed.maxOrNull()!!
            val earliest = parsed.minOrNull()!!
            // The start is clamped to the earliest data month, so a range longer than the data
            // gives the full span. An unrecognised button value also gives the full span.
            val first = years?.let { latest.minusYears(it).takeIf { d -> d >= earliest } } ?: earliest
            return first to latest
        }
    }

}
