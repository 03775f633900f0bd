package com.torsavio.hse28_2.transactiondata.Controller

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ads.AgentAd
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import chartview.ChartMarkerView
import chartview.ColorXAxisRenderer
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.transactiondata.Adapter.TransDataAdapter
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailListDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataMapModel
import h8.f_2
import hk.com.squarefoot.app.R
import trend.ChartLabelSource
import trend.TrendSeries

class TransDataDetailViewController : BaseFragment(
), Base_DataModelDelegate,
    Base_TableViewControllerDelegate, TransDataActionDataModelDelegate,
    TransDataDetailActionDataModelDelegate,
    TransDataDetailDataModelDelegate, AppNavigationDataModelDelegate,
    OnChartValueSelectedListener, ImageListAdapterDelegate, VideoViewControllerDelegate,
    ImgeSliderViewControllerDelegate {

    var viewPager: ViewPager2? = null
    var chart: CombinedChart? = null
    var chartDataModel: ChartMarkerView? = null
    var agentAd: AgentAd? = null
    var categoryName:String? = null
    var chartColors:Array<Int>? = null
    var axisColors:Array<Int>? = null
    var recyclerView: RecyclerView? = null
    /**
     * This must be assigned before it is first read, or it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chartType: TransDataActionDataModel.DETAIL_CHART_TYPE
    /**
     * This carries the same lateinit rule as chartType.
     */
    lateinit var chartYears: List<TransDataActionDataModel.CHART_YEAR>
    var currentWindow: Int? = null
    /**
     * It maps series name plus value key to a pair of (x label, raw value string) for the chart
     * marker.
     */
    val areaNames = mutableMapOf<String, Pair<String, String>>()
    var lastItemId: Long? = null
    var isLoading: Boolean = false

    enum class SPINNER_TAG(val value: String) {
        Apartment("0"), Preliminary("2"), CarPark("3"), Shop("4"), Office("5"), BuyRent(
            ""
        ),
        Buy("buy"),
        Rent("rent")
    }

    /**
     * This view model is scoped to the host activity, so it is shared with other fragments of that
     * activity.
     */
    private val basicViewModel: Lazy<BasicViewModel> = activityViewModels<BasicViewModel>()
    private val viewModel: BasicViewModel
        get() = basicViewModel.value

    companion object Factory {
        /**
         * These argument keys must match the ones read back from the bundle. A null value is
         * stored as a null entry.
         */
        fun newInstance(url: String?, catID: String?, catname: String?): TransDataDetailViewController {
            val fragment = TransDataDetailViewController()
            val bundle = Bundle().apply {
                putString("url", url)
                putString("catID", catID)
                putString("catname", catname)
            }
            fragment.arguments = bundle
            return fragment
        }

        // Builders for the controller's pager paging, models, adapter and views.
        fun showNextPage(o: TransDataDetailViewController) {
            // This does nothing when the pager is not set. Otherwise it moves one page forward
            // with animation.
            val pager = o.viewPager
            if (pager != null) {
                pager.setCurrentItem(pager.currentItem + 1, true)
            }
        }

        fun createActionDataModel(o: TransDataDetailViewController): TransDataActionDataModel {
            return TransDataActionDataModel(o.requireContext())
        }

        fun createAdapter(o: TransDataDetailViewController): TransDataAdapter {
            return TransDataAdapter(
                o.requireContext(),
                o,
                TransDataAdapter.TAG.VIEW_TYPE_DETAIL_ITEM
            )
        }

        fun createAgentView(o: TransDataDetailViewController): View {
            return LayoutInflater.from(o.requireContext())
                .inflate(R.layout.trans_data_detail_agent, o.recyclerView, false)
        }

        fun createDetailActionDataModel(o: TransDataDetailViewController): TransDataDetailActionDataModel {
            return TransDataDetailActionDataModel(o.requireContext())
        }

        fun createMapModel(o: TransDataDetailViewController): TransDataMapModel {
            return TransDataMapModel(o.requireContext())
        }

        fun createListDataModel(o: TransDataDetailViewController): TransDataDetailListDataModel {
            return TransDataDetailListDataModel(o.requireContext())
        }

        fun createHeaderPlaceholderView(o: TransDataDetailViewController): View {
            return LayoutInflater.from(o.requireContext())
                .inflate(R.layout.trans_data_detail_section, o.recyclerView, false)
        }

    }


    fun configureChart() {
        // Each call replaces chart with the chart found in a freshly created footer view.
        chart = createFooterView().findViewById<CombinedChart>(R.id.chart)
        // This fragment receives value-selected callbacks from the chart.
        chart?.setOnChartValueSelectedListener(this)
        chart?.s(
            10f, 50f, 10f, 10f
        )

        chart?.description?.g(false)

        chart?.setTouchEnabled(true)

        chart?.setDragDecelerationFrictionCoef(0.9f)

        // Dragging, scaling and pinch zoom are off, but tap and drag highlighting stay on, so the
        // marker can still be shown.
        chart?.setDragEnabled(false)
        chart?.setScaleEnabled(false)
        chart?.setDrawGridBackground(false)
        chart?.setHighlightPerDragEnabled(true)
        chart?.setHighlightPerTapEnabled(true)
        chart?.setPinchZoom(false)
        chart?.setBackgroundColor(Color.WHITE)
        chart?.a(500)


        chart?.getLegend()?.apply {
            setForm(Legend.LegendForm.LINE)
            i(11f)
            h(Color.GRAY)
            setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
            setOrientation(Legend.LegendOrientation.HORIZONTAL)
            H(false)
        }

        chart?.getXAxis()?.apply {
            setPosition(XAxis.XAxisPosition.BOTTOM)
            i(9f)
            h(Color.GRAY)
            I(false)
            H(true)
        }
        chart?.getAxisLeft()?.apply {
            h(Color.GRAY)
            L(Color.GRAY)
            G(0f)
        }

        //------ Chart color (For Android version 9 or below)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            chart?.getAxisRight()?.apply {
                h(Color.GRAY)
                L(Color.WHITE)
                G(0f)
            }
        } else {
            chart?.getAxisRight()?.apply {
                G(0f)
                I(false)
            }
        }

        // The coloured X-axis renderer is only installed when axisColors is set; otherwise the
        // default renderer stays.
        chart?.let { chart ->
            axisColors?.let { colorInts: Array<Int> ->
                chart.setXAxisRenderer(
                    ColorXAxisRenderer(
                        chart.getViewPortHandler(),
                        chart.getXAxis(),
                        chart.getTransformer(YAxis.AxisDependency.LEFT),
                        colorInts
                    )
                )
            }
        }

    }

    fun showTrendData(statTrendStartup: ChartLabelSource?) {
        // Cleared before the guard so that a detached fragment or a null source still leaves no
        // stale marker text from an earlier load.
        areaNames.clear()
        // The isAdded check matters because requireContext() further down throws when the fragment
        // is not attached.
        if (isAdded && statTrendStartup != null) {
            // Both kinds of data go into this one combined object before it is set on the chart
            // once at the end.
            var d = h8.l_2()
            var sets = h8.n_2()
            chart?.getXAxis()?.Q(
                ChartLabelFormatter(
                    statTrendStartup
                )
            )
            // Only the first two series are drawn: index 0 as a line on the left axis and index 1
            // as bars on the right axis. Any further series are ignored.
            for ((index, xx) in statTrendStartup.b().withIndex()) {
                var x = xx as TrendSeries
                when (index) {
                    0 -> {
                        var entries = ArrayList<h8.m_2>()
                        // The x position is the list index, so statTrendStartup.a() must have at
                        // least as many labels as this series has values.
                        x.a().forEachIndexed { index, dd ->
                            dd as String?
                            if (dd == null || dd!!.length == 0) {
                                entries.add(
                                    h8.m_2(
                                        index.toFloat(),
                                        0.0f,
                                        x.b()
                                    )
                                )
                                areaNames.put(
                                    x.b() + "0",
                                    Pair(
                                        statTrendStartup.a()[index]
                                            .toString(),
                                        "0"
                                    )
                                )
                            } else {
                                entries.add(
                                    h8.m_2(
                                        index.toFloat(),
                                        dd!!.toFloat(),
                                        x.b()
                                    )
                                )
                                // The marker key uses the integer part of the value. For example,
                                // for series "A" and value "12.5", the key is "A12" and the pair
                                // is (label, "12.5"). Two values with the same integer part in one
                                // series share a key, and the later one wins.
                                var ss = dd.split(".")
                                if (ss.size > 0) {

                                    areaNames.put(
                                        x.b() + ss[0],
                                        Pair(
                                            statTrendStartup.a()[index]
                                                .toString(), dd!!.toString()
                                        )
                                    )
                                } else {
                                    areaNames.put(
                                        x.b() + dd,
                                        Pair(
                                            statTrendStartup.a()[index]
                                                .toString(), dd!!.toString()
                                        )
                                    )
                                }
                            }
                        }

                        val dataSet: LineDataSet = LineDataSet(
                            entries, x.b()
                        )
                        // The line series is plotted against the left axis.
                        dataSet.axisDependency = YAxis.AxisDependency.LEFT
                        if (chartColors != null) {
                            // When chartColors is set, it is indexed by series position and needs
                            // at least two entries for both series to be coloured.
                            dataSet.c(chartColors!![index])
                            dataSet.o(chartColors!![index])
                        }
                        dataSet.setMode(
                            LineDataSet.Mode.CUBIC_BEZIER
                        )
                        dataSet.setDrawValues(false)
                        dataSet.m(2f)
                        dataSet.p(3f)
                        dataSet.k(65)
                        dataSet.l(m8.a_2.b())
                        dataSet.j(Color.rgb(244, 117, 117))
                        dataSet.q(false)

                        sets.a(dataSet)
                        d.G(sets)
                    }

                    1 -> {
                        var entries = ArrayList<h8.c_2>()
                        x.a().forEachIndexed { index, p ->
                            p as String?
                            entries.add(
                                h8.c_2(
                                    index.toFloat(), if (p !== null) p.toFloat() else 0f, x.b()
                                )
                            )
                            // The key is the series name plus the integer form of the value. The
                            // value must parse as an Int, or toInt() throws. A null value gives
                            // the key suffix "null" and a pair value of "null".
                            areaNames.put(
                                x.b() + p?.toInt().toString(),
                                Pair(
                                    statTrendStartup.a()[index].toString(),
                                    p.toString()
                                )
                            )
                        }

                        var dataSet: f_2<h8.c_2> =  h8.b_2(entries, x.b()
                        )
                        dataSet.setDrawIcons(false)
                        dataSet.setDrawValues(false)

                        // This is the same colour rule as the line series, with chartColors[1]
                        // used for the bars.
                        if (chartColors != null) {
                            dataSet.c(chartColors!![index])
                        }
                        // The bar series is plotted against the right axis, so its scale is
                        // independent of the line's.
                        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)

                        var dataSets = ArrayList<f_2<*>>()
                        dataSets.add(dataSet)
                        // create a data object with the data sets
                        var data = h8.a_2(
                            dataSets
                        )
                        data.w(10f)
                        data.y(0.9f)
                        d.F(data)
                    }
                }
            }
            // chart must already be set by configureChart(), or this throws; the earlier chart?.
            // calls only skip silently.
            chart!!.setData(d)
            // A new marker is built on every load. It receives a copy of areaNames, so clearing
            // the map on the next call does not empty a marker that is still shown.
            chartDataModel = ChartMarkerView(
                requireContext(),
                R.layout.custom_marker_view
            )
            chartDataModel?.setChartView(chart)
            chart?.setMarker(chartDataModel)

            chartDataModel?.setDataListMap(areaNames.toMap())

            // redraw
            chart!!.invalidate()
        }
    }

}
