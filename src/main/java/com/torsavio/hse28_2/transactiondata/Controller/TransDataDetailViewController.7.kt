package com.torsavio.hse28_2.transactiondata.Controller

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.formatPrice
import com.torsavio.hse28_2.basic.controller.Filter.ViewClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import hk.com.squarefoot.app.R
import stats.StatTrend

class TransDataDetailViewController : BaseFragment(), Base_DataModelDelegate,
    Base_TableViewControllerDelegate, TransDataActionDataModelDelegate,
    TransDataDetailActionDataModelDelegate, TransDataDetailDataModelDelegate,
    AppNavigationDataModelDelegate, OnChartValueSelectedListener, ImageListAdapterDelegate,
    VideoViewControllerDelegate, ImgeSliderViewControllerDelegate {
    var chartSpinner: Spinner? = null
    lateinit var chartYears: MutableList<TransDataActionDataModel.CHART_YEAR>


    /**
     * Values are the string tags matched by findSpinnerTag; BuyRent uses an empty string as its
     * tag.
     */
    enum class SPINNER_TAG(val value: String) {
        Apartment("0"),
        Preliminary("2"),
        CarPark("3"),
        Shop("4"),
        Office("5"),
        BuyRent(""),
        Buy("buy"), Rent("rent");
    }

    fun bindStatTrend(trend_data: StatTrend?) {
        val title = trend_data?.b()
        val data = trend_data?.a()?.c()
        footerView.findViewById<TextView>(R.id.tv_chart_title).text = title?.a()


        val raw_sortview_1 = footerView.findViewById<TextView>(R.id.tv_sq_price)
        // An empty or missing value, including a null data object, shows the "no deals" text
        // instead of a price.
        if (data?.e().isNullOrEmpty()) {
            footerView.findViewById<TextView>(R.id.tv_sq_price).text = getString(R.string.deal_data_no_deals)
        } else {
            val value_1 = data?.e()?.formatPrice()
            // Prefixes a literal dollar sign to the formatted price, e.g. a formatted value of
            // 1,234 becomes $1,234.
            val remap_1 = "$${value_1}"


            raw_sortview_1.text = remap_1
        }


        footerView.findViewById<TextView>(R.id.tv_price_per_sq_gfa_word).text = title?.b()


        val raw_sortview_2 = footerView.findViewById<TextView>(R.id.tv_pct_sq_price)
        val value_2 = data?.b()

        // "NAN" and a bare "-" both show as 0%. Any other value has every minus sign stripped, so
        // "-3.2" shows as 3.2%; the original signed string still goes to bindPercent, which gets
        // the sign information.
        val remap_2 = if (value_2 == "NAN" || value_2 == "-") {
            "0"
        } else {
            value_2?.replace("-", "")
        }

        footerView.findViewById<TextView>(R.id.tv_pct_sq_price).text =
            getString(R.string.deal_data_percent, remap_2)


        bindPercent(value_2, raw_sortview_2)


        val raw_sortview_3 = footerView.findViewById<TextView>(R.id.tv_pct_sq_act_price)

        if (data?.d().isNullOrEmpty()) {
            footerView.findViewById<TextView>(R.id.tv_sq_act_price).text = getString(R.string.deal_data_no_deals)
        } else {

            // The else branch is reached only when d() is non-empty, which implies data is
            // non-null, so the !! cannot throw here.
            footerView.findViewById<TextView>(R.id.tv_sq_act_price).text = "$${data!!.d()}"
        }

        footerView.findViewById<TextView>(R.id.tv_price_per_sq_sfa_word).text = title?.c()

        val value_3 = data?.a()

        // Same normalisation as the first percentage: "NAN" or "-" becomes "0", otherwise minus
        // signs are removed for display only.
        val remap_3 = if (value_3 == "NAN" || value_3 == "-") {
            "0"
        } else {
            value_3?.replace("-", "")
        }

        footerView.findViewById<TextView>(R.id.tv_pct_sq_act_price).text =
            getString(R.string.deal_data_percent, remap_3)


        bindPercent(value_3, raw_sortview_3)


        val raw_sortview_4 = footerView.findViewById<TextView>(R.id.tv_turnover_value)

        if (data?.f().isNullOrEmpty()) {
            footerView.findViewById<TextView>(R.id.tv_turnover).text = getString(R.string.deal_data_no_deals)
        } else {

            // Reached only when f() is non-empty, so data is non-null at this point.
            footerView.findViewById<TextView>(R.id.tv_turnover).text = "$${data!!.f()}"
        }

        footerView.findViewById<TextView>(R.id.tv_turnover_word).text = title?.d()

        val value_4 = data?.c()

        // Same normalisation for the turnover percentage; bindPercent below still receives the
        // unmodified value_4.
        val remap_4 = if (value_4 == "NAN" || value_4 == "-") {
            "0"
        } else {
            value_4?.replace("-", "")
        }

        footerView.findViewById<TextView>(R.id.tv_turnover_value).text =
            getString(R.string.deal_data_percent, remap_4)



        bindPercent(value_4, raw_sortview_4)


        // The three footer tiles form a single-choice group: each click sets the chart type,
        // re-requests price/volume for the current area and year, and paints its own background
        // white while the other two go light gray.
        footerView.findViewById<LinearLayout>(R.id.ll_cur_month).setOnClickListener(object : ViewClickListener() {

            override fun onClick(v: View) {

                // The chart type must be set before the request, since the request reads it back
                // through getDetailChartType().
                setChartType(TransDataActionDataModel.DETAIL_CHART_TYPE.GFA)

                // No request is made while the area id is null; the tile highlight still changes.
                getAreaId()?.let {
                    getActionModel().requestAction(
                        TransDataActionDataModel.ACTION.get_price_volume, it, getDetailChartType().tag,
                        getChartYear().tag
                    )
                }

                footerView.findViewById<LinearLayout>(R.id.ll_cur_month_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_white))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_total_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_amount_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))
            }
        })


        footerView.findViewById<LinearLayout>(R.id.ll_pct_total).setOnClickListener(object : ViewClickListener() {
            override fun onClick(v: View) {
                setChartType(TransDataActionDataModel.DETAIL_CHART_TYPE.SFA)

                getAreaId()?.let {
                    getActionModel().requestAction(
                        TransDataActionDataModel.ACTION.get_price_volume, it, getDetailChartType().tag,
                        getChartYear().tag
                    )
                }

                footerView.findViewById<LinearLayout>(R.id.ll_cur_month_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_total_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_white))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_amount_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))
            }
        })

        footerView.findViewById<LinearLayout>(R.id.ll_pct_amount).setOnClickListener(object : ViewClickListener() {
            override fun onClick(v: View) {
                setChartType(TransDataActionDataModel.DETAIL_CHART_TYPE.Turnover)

                getAreaId()?.let {
                    getActionModel().requestAction(
                        TransDataActionDataModel.ACTION.get_price_volume, it, getDetailChartType().tag,
                        getChartYear().tag
                    )
                }

                footerView.findViewById<LinearLayout>(R.id.ll_cur_month_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_total_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_amount_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_white))
            }
        })


        chartSpinner = footerView.findViewById<Spinner>(R.id.spinner_years)

        if (chartSpinner != null) {
            // The adapter is backed by chartYears, which must be initialised before this method
            // runs or the lateinit access throws.
            chartSpinner!!.adapter = ChartYearAdapter(requireContext(), chartYears)
        }
        chartSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // position indexes getChartYears(), so that list is expected to match the
                // adapter's contents.
                Log.i(TAG, getChartYears()[position].tag)

                // The year is stored first so that getChartYear() in the request below returns the
                // newly picked entry.
                setChartYear(getChartYears()[position])
                getAreaId()?.let {
                    getActionModel().requestAction(
                        TransDataActionDataModel.ACTION.get_price_volume, it, getDetailChartType().tag,
                        getChartYear().tag
                    )
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }



        // Selects the fourth entry of the year list; setting a selection fires onItemSelected,
        // which stores the year and issues a get_price_volume request, so this also triggers the
        // initial chart load. Assumes chartYears holds at least four entries.
        chartSpinner?.setSelection(3)

    }


    /**
     * Returns the first SPINNER_TAG whose value equals tag, or null when none matches or tag is
     * null.
     */
    fun findSpinnerTag(tag: String?): SPINNER_TAG? {
        return SPINNER_TAG.values().toList().find {
            it.value == tag
        }
    }
}
