package com.torsavio.hse28_2.estate.adapter

import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Chart.CusMarkerView
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.dpToPixels
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.roundToTwoDecimals
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.doubleToIntegerOrNull
import com.torsavio.hse28_2.basic.model.setSelectableBackground
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.createTextView
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailInfoTablePairItem
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.estate.model.Estate.Detail.detailDistricPopular.DetailDistrictPopular
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import app.chart2.DetailChart
import app.chart2.ChartValues
import chartdata.Label
import app.search.AppNavigation
import app.extensions.ViewPaddingUtils
import prefs.AppPreferences
import hk.com.squarefoot.app.R

/**
 * Adapter for the estate detail list. It binds the chart, info-table, empty and popular-tag rows,
 * and it is also the navigation and gallery delegate for links opened from those rows.
 */
class EstateDetailAdapter : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
    AppNavigationDataModelDelegate,
    PictureGalleryViewControllerDelegate {
    var columnCount = 0
    var state: State? = null
    var isLoading = false
    var carouselImage: ImageView? = null
    var isExpanded = false
    var selectedPosition = 0
    var lastUpdateTime = 0L
    var pageIndex = 0
    var carouselView: CarouselView? = null
    var selectedIndex: Int? = null
    var keyword: String? = null
    var isMapVisible = false
    var districtName: String? = null
    var addressText: String? = null
    var detail: Detail? = null
    var isEmpty = false
    var hasChart = true
    var isLoadingMore = false
    var isRefreshing = false
    var valueMap: Map<String, Double> = emptyMap()
    /**
     * Built on first use. requireContext() throws if the hosting fragment is not attached at that
     * moment.
     */
    val appNavigationDataModel: AppNavigationDataModel by lazy {
        AppNavigationDataModel(viewController().requireContext()).apply {
            delegate = this@EstateDetailAdapter
        }
    }

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Draws price as a line and volume as bars in one CombinedChart. The marker shows values
     * looked up from optionPairs.
     */
    inner class ChartViewHolder(val rootView:View): BaseViewHolder<DetailChart>(rootView), OnChartValueSelectedListener,
        EstateDetailActionDataModelDelegate{
        private lateinit var combinedChart: CombinedChart
        private lateinit var primaryGroup: RadioGroup
        private lateinit var optionsLayout: LinearLayout
        private lateinit var modeGroup: RadioGroup
        private lateinit var chartContainer: FrameLayout
        private var markerView: CusMarkerView? = null
        private var chartTitle: String? = null
        private var lineTitle: String? = null
        private val optionPairs = mutableMapOf<String, Pair<String,String>>()
        private   var lineColors: Array<Int>? = null
        private   var axisColors: Array<Int>? = null
        private lateinit var controlsLayout: LinearLayout
        private lateinit var legendLayout: LinearLayout
        /**
         * The views are looked up once per holder and reused each time the holder is recycled.
         */
        init {
            combinedChart = rootView.findViewById(R.id.chart_combined)
            primaryGroup = rootView.findViewById(R.id.primary_options_group)
            optionsLayout = rootView.findViewById(R.id.options_layout)
            modeGroup = rootView.findViewById(R.id.mode_group)
            chartContainer = rootView.findViewById(R.id.chart_container)
            controlsLayout = rootView.findViewById(R.id.controls_container)
            legendLayout = rootView.findViewById(R.id.enhanced_legend)
        }

        /**
         * Rebuilds the chart data from scratch on every bind, so no data sets from a previously
         * bound item survive.
         */
        fun bindChartDetail(item: DetailChart) {
            // Cleared before the attach check, so a detached bind never leaves stale marker text
            // behind.
            optionPairs.clear()
            if(!viewController().isAdded){
                return
            }
            // "return_chart" keeps two decimals. Every other chart is plotted and labelled as
            // whole numbers.
            val useSimpleChart: Boolean= item.chartName == "return_chart"
            val combinedData = CombinedData()
            val lineData = LineData()

            // The x-axis labels come from the price series when it is shown, otherwise from
            // volume. With neither shown, the axis gets an empty list.
            val chartValuesList = when {
                item.chartDataSaleableSqprice.show -> item.chartDataSaleableSqprice.data
                item.chartDataVolume.show -> item.chartDataVolume.data
                else -> ArrayList<ChartValues>()
            }

            combinedChart.xAxis?.apply {
                // With fewer than 8 points, there is one forced label per point. Longer series are
                // capped at 7 evenly spaced labels, e.g. 30 points give 7 labels.
                if ((chartValuesList?.size ?: 0) < 8) {
                    setLabelCount(chartValuesList?.size ?: 0, true)
                }else{
                    setLabelCount(7, true)
                }
            }
            combinedChart.xAxis?.setValueFormatter(XAxisValueFormatter(chartValuesList))


            if (item.chartDataSaleableSqprice.show) {
                val entries = ArrayList<Entry>()
                // Marker entries are keyed by series name plus index, e.g. name "Price" at index 3
                // gives key "Price3". The volume loop below uses the same scheme, so the marker
                // can find either series.
                if(useSimpleChart){
                    item.chartDataSaleableSqprice.data?.forEachIndexed { index, data ->
                        entries.add(Entry(index.toFloat(), data.value.roundToTwoDecimals(), item.chartDataSaleableSqprice.name))

                        // Store the data in map
                        optionPairs[item.chartDataSaleableSqprice.name + index] = Pair( data.title,data.value.roundToTwoDecimals().toString())
                    }
                }else{
                    // A value that does not parse as a number is plotted, and shown in the marker,
                    // as 0.
                    item.chartDataSaleableSqprice.data?.forEachIndexed { index, data ->
                        entries.add(
                            Entry(
                                index.toFloat(),
                                data.value.parseDoubleOrNull()?.doubleToIntegerOrNull()?.toFloat() ?: 0f,
                                item.chartDataSaleableSqprice.name
                            )
                        )
                        // Store the data in map
                        optionPairs[item.chartDataSaleableSqprice.name + index] = Pair( data.title,(data.value.parseDoubleOrNull()?.doubleToIntegerOrNull()?:0).toString())
                    }
                }

                val lineDataSet = LineDataSet(entries, item.chartDataSaleableSqprice.name).apply {
                    // Price sits on the left axis and volume on the right, so the two scales never
                    // squash each other.
                    axisDependency = YAxis.AxisDependency.LEFT
                    // Colours apply only when lineColors is set. Index 0 is the line and index 1
                    // is the bars, so the array needs at least two entries.
                    lineColors?.let {
                        color = it[0]
                        setCircleColor(it[0])
                    }
                    lineWidth = 2f
                    circleRadius = 1f
                    fillAlpha = 65
                    fillColor = ColorTemplate.getHoloBlue()
                    highLightColor = Color.rgb(244, 117, 117)
                    setDrawCircleHole(false)
                    setDrawFilled(false)
                    setDrawValues(false)
                    mode = LineDataSet.Mode.LINEAR
                }
                lineData.addDataSet(lineDataSet)
                combinedData.setData(lineData) // Ensure line chart is added
            }
            if (item.chartDataVolume.show) {
                val entries = ArrayList<BarEntry>()
                item.chartDataVolume.data?.forEachIndexed { index, data ->
                    entries.add(
                        BarEntry(
                            index.toFloat(),
                            data.value.roundToTwoDecimals(),
                            item.chartDataVolume.name
                        )
                    )

                    // Store the data in map
                    optionPairs[item.chartDataVolume.name + index] = Pair( data.title,data.value)
                }

                val barDataSet = BarDataSet(entries, item.chartDataVolume.name).apply {
                    setDrawIcons(false)
                    setDrawValues(false)
                    lineColors?.let {
                        color = it[1]
                    }
                    axisDependency = YAxis.AxisDependency.RIGHT
                }

                val barDataList = ArrayList<IBarDataSet>()
                barDataList.add(barDataSet)

                val barData = BarData(barDataList).apply {
                    setValueTextSize(10f)
                    // Entries are spaced 1 apart on x, so a width of 0.5 leaves a half-step gap
                    // between bars.
                    barWidth = 0.5f
                }
                combinedData.setData(barData)
            }
            // Assigning the data only here makes the chart see the line and bar sets together.
            combinedChart.data = combinedData

            // A new marker is made only while attached. Otherwise the holder keeps its earlier
            // marker, which may still be null.
            if(viewController().isAdded) {
                markerView = CusMarkerView(rootView.context, R.layout.custom_marker_view)
            }
            markerView?.chartView = combinedChart
            markerView?.apply {
                displayType = if(useSimpleChart) {
                    CusMarkerView.DISPLAY_TYPE.toTwoDecimalPlaces
                }else {
                    CusMarkerView.DISPLAY_TYPE.ToInt
                }
            }
            combinedChart.setMarker(markerView)
            // The marker receives a snapshot of the map, so the clear() on the next bind does not
            // empty it.
            markerView?.setDataListMap(optionPairs.toMap())

            // Forces a redraw with the new data, labels and marker.
            combinedChart.invalidate()
        }

        private fun addOption(group: RadioGroup, option: Label, isChecked: Boolean) {
            // The returned button is marked checked in the group when isChecked is true.
            val button = createOptionButton(group.context, option.value, option.name, isChecked, true).also {
                if (isChecked) group.check(it.id)
            }
            button.setOnClickListener { checkOnClick(group, button, it) }
            group.addView(button)
        }

    }
    /**
     * Renders one name/value row. School keys expand their sub values into a list of link rows
     * instead of a single value.
     */
    inner class TableInfoViewHolder(val rootView:View): BaseViewHolder<DetailInfoTablePairItem>(rootView){
        var nameText:TextView = rootView.findViewById(R.id.tv_detail_table_info_name)
        var valueText:TextView = rootView.findViewById(R.id.tv_detail_table_info_value)
        var subValuesLayout:LinearLayout = rootView.findViewById(R.id.ll_detail_table_info_sub_value)
        var linkLayout:RelativeLayout = rootView.findViewById(R.id.rl_detail_table_info_to_other_view)
        var containerLayout:LinearLayout = rootView.findViewById(R.id.ll_detail_table_info)
        var valueLayout:LinearLayout = rootView.findViewById(R.id.ll_detail_table_info_value)

        fun bind(item: DetailInfoTablePairItem) {

            nameText.text = item.name
            nameText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            valueText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // Holders are recycled, so sub views from an earlier item are removed before any new
            // ones are added.
            subValuesLayout.removeAllViews()

            // School rows need subValues to serialise to a JSON array of objects. Each object
            // needs string fields "type", "name", "value" and "link_show_word"; asString throws if
            // one is missing.
            if (item.key == "sch_pri" || item.key == "sch_sec") {
                // TableInfo style
                valueText.visibility = View.GONE
                linkLayout.visibility = View.GONE
                subValuesLayout.visibility = View.VISIBLE
                // The value column is slightly wider (2.2 against 2) to fit the link text.
                valueLayout.layoutParams= LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.2f)

                // Padding is set in both branches because a recycled holder may carry the other
                // branch's padding.
                containerLayout.setPadding(
                    containerLayout.context.dpToPixels(12),
                    containerLayout.context.dpToPixels(0),
                    containerLayout.context.dpToPixels(0),
                    containerLayout.context.dpToPixels(0)
                )

                val jsonObject = Gson().toJsonTree(item.subValues).asJsonArray

                Log.i(logTag(), "jsonObject ${jsonObject}")
                jsonObject.forEachIndexed { index , it ->
                    if (index!=0) {
                        val lineView = View(rootView.context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                1
                            )
                            setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.color_LineBottomGray
                                )
                            )
                        }
                        subValuesLayout.addView(lineView)
                    }
                    val item = it.asJsonObject
                    Log.i(logTag(),"type: " + item["type"].asString)
                    Log.i(logTag(),"name: " + item["name"].asString)
                    Log.i(logTag(),"value: " + item["value"].asString)
                    Log.i(logTag(),"link_show_word: " + item["link_show_word"].asString)
                    // Generate other linked views
                    val newLinkView = LayoutInflater.from(rootView.context)
                        .inflate(R.layout.detail_to_other_view, null).apply {
                            // Resolves the theme's selectable background to give each link row
                            // touch feedback.
                            val outValue = TypedValue()
                            context.theme.resolveAttribute(
                                android.R.attr.selectableItemBackground,
                                outValue,
                                true
                            )
                            setBackgroundResource(outValue.resourceId)

                            findViewById<TextView>(R.id.tv_name).apply {
                                gravity = Gravity.CENTER_VERTICAL or Gravity.START
                                setPadding(
                                    context.dpToPixels(0),
                                    context.dpToPixels(8),
                                    context.dpToPixels(0),
                                    context.dpToPixels(8)
                                )
                                text =  item["link_show_word"].asString.trim()
                                textSize = 15f
                            }
                            // The arrow's padding is cleared so it lines up with the tighter link
                            // rows.
                            ViewPaddingUtils.setPadding(findViewById<TextView>(R.id.tv_arrow), 0, 0, 0, 0)
                        }.apply{
                            setOnClickListener(DetailLinkClick(item, this@EstateDetailAdapter))
                        }
                        subValuesLayout.addView(newLinkView)
                    }
            } else {
                containerLayout.setPadding(
                    containerLayout.context.dpToPixels(12),
                    containerLayout.context.dpToPixels(6),
                    containerLayout.context.dpToPixels(12),
                    containerLayout.context.dpToPixels(6)
                )
                // Regular tableInfo
                valueLayout.layoutParams= LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f)

                valueText.setTextOrHide(item.value)
                // Any list in subValues shows the link arrow, but only the first element's "type"
                // is checked. A row becomes clickable only when that type is "url".
                if (item.subValues is List<*>) {
                    linkLayout.visibility = View.VISIBLE
                    val gson = Gson()
                    val jsonObject = gson.toJsonTree(item.subValues).asJsonArray
                    if (jsonObject.size() > 0) {
                        val obj0 = jsonObject.get(0).asJsonObject
                        val type = obj0.get("type").asString
                        if(type == "url") {
                            containerLayout.setSelectableBackground()
                            containerLayout.setOnClickListener(DetailUrlClick(this@EstateDetailAdapter, obj0))
                        }
                    }
                } else {
                    // Non-link rows drop any click background left by a recycled holder. INVISIBLE
                    // rather than GONE keeps the arrow's space, so values stay aligned.
                    containerLayout.setBackgroundResource(0)
                    linkLayout.visibility = View.INVISIBLE
                }
            }
        }
    }

    inner class EmptyViewHolder(view: View) : BaseViewHolder<Any>(view) {
        val rootView: View = view
        fun bind(item: Any) {
        }
    }

    /**
     * Shows popular estates or offices as tags. Tapping a tag navigates through this holder's own
     * navigation model.
     */
    inner class PopularViewHolder(val rootView: View) : BaseViewHolder<DetailDistrictPopular>(rootView),
        AppNavigationDataModelDelegate {
        private val navigation by lazy {
            AppNavigationDataModel(rootView.context).apply {
                delegate = this@PopularViewHolder
            }
        }
        var tagsLayout: FlexboxLayout = rootView.findViewById<FlexboxLayout>(R.id.lb_tags_list)
        var titleText: TextView = rootView.findViewById<TextView>(R.id.tv_title)
        var dividerView: View = rootView.findViewById<View>(R.id.v_line)

        fun bind(item: DetailDistrictPopular) {
            // Handle district visibility
            if (item.isDistrict == true) {
                titleText.visibility = View.GONE
                dividerView.visibility = View.GONE
            } else {
                titleText.visibility = View.VISIBLE
                titleText.text = item.detailWords?.detailEstatePopularTitle
                dividerView.visibility = View.VISIBLE
            }

            // Handle items
            if ((item.items?.size ?: 0) > 0) {
                with(tagsLayout) {
                    // Old tags are removed first because the holder is reused.
                    removeAllViews()

                    if (item.isDistrict == true) {
                        TextView(context).apply {
                            includeFontPadding = false
                            textSize = 14f
                            // The "COMMERCIAL" type gets the office label. Every other type gets
                            // the estates label.
                            text = if (item.detailEstateType == "COMMERCIAL") "${resources.getString(R.string.property_menu_popular_office)}: "
                                else "${resources.getString(R.string.property_menu_popular_estates)}: "
                            setTextColor(context.getColor(R.color.color_black))
                        }.also {
                            addView(it)
                        }
                    }

                    // Each tag is created only while the fragment is attached. A tag with a null
                    // detailName is skipped.
                    item.items?.forEach { item1 ->
                        if(viewController().isAdded) {
                            item1.detailName?.let { name ->
                                createTextView(context, name, 12f, button = useTagButton, textColor = R.color.color_white).apply {
                                    setOnClickListener(PopularItemClick(item1, this@PopularViewHolder))
                                }.also {
                                    addView(it)
                                }
                            }
                        }
                    }

                }
            } else {
                tagsLayout.visibility = View.GONE
            }
        }

        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
            // The entry markers are written before navigating, so the opened page can read where
            // it was reached from.
            AppPreferences.setValue("appEntry", "estate")
            AppPreferences.setValue("appSubEntry", "detail")
            // A null navigation result is ignored. Otherwise the page opens inside the detail
            // fragment's container through its child fragment manager.
            appNavigation?.let {
                navigateToPage(it, R.id.estate_detail_fragment_container, viewController().childFragmentManager)
            }
        }

        override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        }
    }
}
