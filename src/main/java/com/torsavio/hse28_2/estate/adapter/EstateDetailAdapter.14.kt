package com.torsavio.hse28_2.estate.adapter

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chart.marker.MultiColorXAxisRenderer
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.controller.Chart.CusMarkerView
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import app.chart2.Btn2
import app.chart2.DetailChart
import hk.com.squarefoot.app.R

class EstateDetailAdapter(

    ) : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(), AppNavigationDataModelDelegate,
    PictureGalleryViewControllerDelegate {

    var onRefresh: (() -> Unit)? = null

    var isExpanded: Boolean = false
    var isExpanded2: Boolean = false
    var isMapVisible: Boolean = false
    var hasChart: Boolean = false
    var columnCount: Int = 0
    var carousel: CarouselView? = null
    var keyword: String? = null
    var addressText2: String? = null

    var priceValues: Map<String, Double> = emptyMap()
    var selectedIndex: Int? = null
    var lastUpdateTime: Long = 0L
    /**
     * T only ties a holder to its item type; the base class adds no behaviour.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ChartViewHolder(itemView: View) : BaseViewHolder<DetailChart>(itemView),
        OnChartValueSelectedListener, EstateDetailActionDataModelDelegate {
        lateinit var combinedChart: CombinedChart
        lateinit var periodSpinner: Spinner
        var markerView: CusMarkerView? = null
        var axisColors: Array<Int>? = null

        lateinit var categorySpinner: Spinner
        lateinit var rangeRadioGroup: RadioGroup
        lateinit var modeGroup: RadioGroup
        var lineColors: Array<Int>? = null
        lateinit var primaryGroup: RadioGroup
        lateinit var optionsLayout: LinearLayout
        lateinit var controlsLayout: LinearLayout
        lateinit var legendLayout: LinearLayout
        var chartTypeKey: String? = null
        var lineTitle: String? = null
        var barTitle: String? = null
        lateinit var titleText: TextView
        lateinit var optionPairs: Map<String, Pair<String, String>>
        lateinit var chartContainer: FrameLayout
        val rootView: View = itemView

        private fun styleChart(context: Context, isRent: Boolean, isReturn: Boolean) {
            // The first line colour is always ChartBlue. The second is light dark grey for rent
            // returns, dark green for other rent charts and red for all other charts.
            lineColors = if (isRent) {
                if (isReturn) {
                    arrayOf(
                        context.getColor(R.color.color_ChartBlue),
                        context.getColor(R.color.color_LightDarkGray)
                    )
                } else {
                    arrayOf(
                        context.getColor(R.color.color_ChartBlue),
                        context.getColor(R.color.color_green_dark)
                    )
                }
            } else {
                arrayOf(
                    context.getColor(R.color.color_ChartBlue),
                    context.getColor(R.color.color_red)
                )
            }
            // Label colours for the x axis, alternating in pairs
            axisColors = arrayOf(
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_DarkGray),
                context.getColor(R.color.color_DarkGray),
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_DarkGray),
                context.getColor(R.color.color_DarkGray),
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_black),
                context.getColor(R.color.color_DarkGray),
                context.getColor(R.color.color_DarkGray)
            )

            // Selections reach onValueSelected, which only logs the entry and highlight.
            combinedChart.setOnChartValueSelectedListener(this)
            combinedChart?.c()
            combinedChart?.s(10f, 25f, 10f, 15f)
            combinedChart?.getDescription()?.g(false)
            combinedChart?.setTouchEnabled(true)
            combinedChart?.setDragDecelerationFrictionCoef(0.9f)
            combinedChart?.setDragEnabled(false)
            combinedChart?.setScaleEnabled(false)
            combinedChart?.setDrawGridBackground(false)
            combinedChart?.setHighlightPerDragEnabled(true)
            combinedChart?.setHighlightPerTapEnabled(true)
            combinedChart?.setPinchZoom(false)
            combinedChart?.setBackgroundColor(Color.WHITE)
            combinedChart?.a(500)


            combinedChart.getLegend()?.apply {
                I(Legend.LegendForm.LINE)
                i(11f)
                h(Color.GRAY)
                L(Legend.LegendVerticalAlignment.BOTTOM)
                J(Legend.LegendHorizontalAlignment.LEFT)
                K(Legend.LegendOrientation.HORIZONTAL)
                G(false)
                M(true)
            }
            combinedChart?.xAxis?.apply {
                U(XAxis.XAxisPosition.BOTTOM)
                i(9f)
                h(Color.GRAY)
                H(false)
                G(false)
            }

            // API 28 and below skip the H call on both axes; the other axis settings are the same
            // in both branches.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                combinedChart?.axisLeft?.apply {
                    h(Color.BLUE)
                    I(0.2F)
                    J(true)
                }
            } else {
                combinedChart?.axisLeft?.apply {
                    h(Color.BLUE)
                    H(true)
                    I(0.2F)
                    J(true)
                }
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                combinedChart?.axisRight?.apply {
                    h(Color.GRAY)
                    K(Color.GRAY)
                }
            } else {
                combinedChart?.axisRight?.apply {
                    h(Color.GRAY)
                    K(Color.GRAY)
                    H(false)
                }
            }
            // axisColors is set just above, so this renderer is always installed. It maps x labels
            // through the left axis transformer and takes its label colours from axisColors.
            combinedChart?.let { chart ->
                axisColors?.let { colors ->
                    chart.setXAxisRenderer(
                        MultiColorXAxisRenderer(
                            chart.viewPortHandler,
                            chart.xAxis,
                            chart.getTransformer(YAxis.AxisDependency.LEFT),
                            colors
                        )
                    )
                }
            }
            // Set after the renderer swap; right-axis labels go through RightAxisFormatter.
            combinedChart.axisRight.P(RightAxisFormatter())
        }

        private fun checkOnClick(group: RadioGroup, button: RadioButton, view: View?) {
            group.check(button.id)
        }

        override fun onNothingSelected() {
        }

        override fun onValueSelected(e: Entry?, h: Highlight?) {
            Log.i(tag(), "e: " + e + " h:" + h)

        }

        /**
         * Rebuilds only the bedroom options for a rent chart, then redraws. The room group's
         * handler becomes onBedroomOptionChecked, replacing the onRoomOptionChecked handler set in
         * bind.
         */
        override fun didSearchChart(detailChart: DetailChart?) {
            detailChart?.let { item ->
                if (item.isRent) {
                    lineTitle = item.chartButtonsBed?.defaultSelect
                    if ((item.chartButtonsBed?.btns?.size ?:0)> 0) {
                        // Same rule as in bind: no handler is attached while the options are
                        // re-added.
                        rangeRadioGroup?.removeAllViews()
                        rangeRadioGroup?.setOnCheckedChangeListener(null)
                        item.chartButtonsBed?.btns?.forEach { opt ->
                            addOption(rangeRadioGroup, opt, opt.value == item.chartButtonsBed?.defaultSelect)
                        }
                        legendLayout.setVisibility(View.VISIBLE)
                    } else {
                        legendLayout.setVisibility(View.GONE)
                    }
                    rangeRadioGroup?.setOnCheckedChangeListener { group, i ->
                        onBedroomOptionChecked(this, item, group, i)
                    }
                }
                bindChartDetail(item)
            }
            // The container is hidden whether or not a chart came back, the same as the failure
            // path below.
            setVisibleOrGone(chartContainer, false)
        }

        override fun didGetAllTransFromUnit(html: String) {
        }

        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
            // Only the container is hidden; the error code, message and fatal flag go no further.
            setVisibleOrGone(chartContainer, false)
        }

        override fun didGetFloorPlan(floorPlan: FloorPlan?) {
        }

        override fun didIncrementCounter() {
        }

        fun bind(item: DetailChart) {
            Log.i(tag(), "DetailChartViewHolder is ${item.dealTrendSearch}")

            // Each chart is set up only once
            if ((area[item.chartName] as Boolean?) != true) {

                // An empty chart title falls back to the sold-price-trend string, with an empty
                // string as its argument.
                titleText.text = if (item.chartTitle.count() > 0) {
                    item.chartTitle
                } else {
                    rootView.context.resources.getString(
                        R.string.estate_detail_property_sold_price_trend, ""
                    )

                }
                chartTypeKey = item.chartButtons?.defaultSelect
                lineTitle = item.chartButtonsBed?.defaultSelect
                // The period spinner is always hidden here, for every chart type.
                periodSpinner.setVisibility(View.GONE)

                if ((item.chartButtons?.btns?.size ?:0) > 0) {
                    primaryGroup?.removeAllViews()
                    // The handler is cleared before the buttons are rebuilt, so any check made
                    // while they are re-added reaches no handler. It is attached again only after
                    // the default option is in place.
                    primaryGroup?.setOnCheckedChangeListener(null)
                    item.chartButtons?.btns?.forEach { opt ->
                        addOption(primaryGroup, opt, opt.value == item.chartButtons?.defaultSelect)
                    }
                    optionsLayout.setVisibility(View.VISIBLE)
                    primaryGroup?.setOnCheckedChangeListener { group, i ->
                        onYearOptionChecked(this, item, group, i)
                    }
                } else {
                    optionsLayout.setVisibility(View.GONE)
                }


                if (item.isRent) {
                    if ((item.chartButtonsBed?.btns?.size ?:0) > 0) {
                        rangeRadioGroup?.removeAllViews()
                        rangeRadioGroup?.setOnCheckedChangeListener(null)
                        item.chartButtonsBed?.btns?.forEach { opt ->
                            addOption(rangeRadioGroup, opt , opt.value == item.chartButtonsBed?.defaultSelect)
                        }
                        legendLayout.setVisibility(View.VISIBLE)
                    } else {
                        legendLayout.setVisibility(View.GONE)
                    }
                    rangeRadioGroup?.setOnCheckedChangeListener { group, i ->
                        onRoomOptionChecked(this, item, group, i)
                    }

                    categorySpinner.setVisibility(View.GONE)

                    // Return charts hide the mode controls and never get a mode handler, so
                    // onUnitRentOptionChecked is reached only when isReturn is false.
                    if (item.isReturn) {
                        controlsLayout?.setVisibility(View.GONE)
                    } else {
                        if ((item.chartCategory?.btns?.size ?:0) > 0) {
                            modeGroup?.removeAllViews()
                            modeGroup?.setOnCheckedChangeListener(null)
                            item.chartCategory?.btns?.forEach { opt ->
                                addOption(modeGroup, opt, opt.value == item.chartCategory?.defaultSelect)
                            }
                            controlsLayout.setVisibility(View.VISIBLE)
                        } else {
                            controlsLayout.setVisibility(View.GONE)
                        }
                        modeGroup?.setOnCheckedChangeListener { group, i ->
                            onUnitRentOptionChecked(this, item, group, i)
                        }
                    }
                } else {
                    // Non-rent charts hide the bedroom legend. The rent-only handlers on
                    // rangeRadioGroup and modeGroup are not attached in this branch.
                    legendLayout.setVisibility(View.GONE)
                    categorySpinner?.setVisibility(View.GONE)
                }

                val context = rootView.context
                // Styling needs the rent and return flags, because they choose the line colours.
                // It runs before bindChartDetail, so the renderer and formatters are in place
                // before data is bound.
                styleChart(context, item.isRent, item.isReturn)
                bindChartDetail(item)
                area[item.chartName] = true
            }


        }








    }

    var pageIndex: Int = 0
    var pageIndex2: Int = 0
    var isLoading: Boolean = false
    lateinit var logTag: String


    var isEmpty = false


}
