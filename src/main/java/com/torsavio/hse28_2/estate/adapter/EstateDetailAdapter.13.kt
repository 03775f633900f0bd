package com.torsavio.hse28_2.estate.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.recyclerview.widget.RecyclerView
import app.chart2.DetailChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.controller.Chart.CusMarkerView
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.styleRadioButtons
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.State
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModelDelegate
import hk.com.squarefoot.app.R

class EstateDetailAdapter :
    RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
    AppNavigationDataModelDelegate,
    PictureGalleryViewControllerDelegate {
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
    var state: State? = null
    var isLoading: Boolean = false
        set(value) {
            field = value
        }
    var pageIndex: Int = 0
    var pageIndex2: Int = 0
    var lastUpdateTime: Long = 0L
    var onRefresh: (() -> Unit)? = null
    var columnCount: Int = 0
    var carousel: CarouselView? = null
    var selectedIndex: Int? = null
    var keyword: String? = null
    var detail: Detail? = null
    var isExpanded: Boolean = false
    var hasChart: Boolean = false
    var isExpanded2: Boolean = false
    var isMapVisible: Boolean = false
    var isEmpty: Boolean = false
    var priceValues: Map<String, Double> = emptyMap()
    /**
     * View holder for a chart card. Each option group's check handler rebuilds the full query from
     * the year, bedroom and unit-rent choices stored on the holder, then asks the action data
     * model for new chart data.
     */
    inner class ChartViewHolder(
        val view: View,
    ) : BaseViewHolder<DetailChart>(view),
        OnChartValueSelectedListener,
        EstateDetailActionDataModelDelegate {
        var combinedChart: CombinedChart = view.findViewById<CombinedChart>(R.id.chart)
        val titleText: TextView = view.findViewById<TextView>(R.id.tv_chart_title)
        val periodSpinner: Spinner = view.findViewById<Spinner>(R.id.spinner_years)
        val categorySpinner: Spinner = view.findViewById<Spinner>(R.id.spinner_rooms)
        var primaryGroup: RadioGroup = view.findViewById<RadioGroup>(R.id.rg_layout_year_options)
        var optionsLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_layout_year_options)
        var rangeRadioGroup: RadioGroup = view.findViewById<RadioGroup>(R.id.rg_layout_room_options)
        var legendLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_layout_room_options)
        var modeGroup: RadioGroup = view.findViewById<RadioGroup>(R.id.rg_layout_unit_rent_options)
        var controlsLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_layout_unit_rent_options)
        var chartContainer: FrameLayout = view.findViewById<FrameLayout>(R.id.fl_loading_dialog)
        val optionPairs = mutableMapOf<String, Pair<String, String>>()
        var chartTypeKey: String? = null
        var lineTitle: String? = null
        var barTitle: String? = null
        var markerView: CusMarkerView? = null
        var axisColors: Array<Int?>? = null
        // Lazy, so the data model is created only on first search_chart, with this holder
        // registered as its delegate.
        val actionModelLazy =
            lazy { createActionDataModel(this) }

        fun onYearOptionChecked(
            holder: ChartViewHolder,
            item: DetailChart,
            radioGroup: RadioGroup,
            checkedId: Int,
        ) {
            // The button is looked up from the group's current checked id, not from checkedId. If
            // nothing is checked, _checked and key are null, and the request falls back to the
            // defaults below.
            val _checked = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            val key = _checked?.tag?.toString()
            val chartTypeKey =
                key.also { holder.chartTypeKey = it }
            val params =
                buildList {
                    add("cat_id" to item.searchForm.catId)
                    // A missing stateNo is sent as "0".
                    add("state_no" to (item.searchForm.stateNo ?: "0"))
                    // Fallback order: current pick, then chartButtons.defaultSelect, then an empty
                    // string. For example, with no pick and defaultSelect "5", the value is "5".
                    add("year" to (chartTypeKey ?: item.chartButtons?.defaultSelect ?: ""))
                    // The value is "TRUE" only when chartName is exactly "return_chart"; any other
                    // name, including null, sends "FALSE".
                    add("return" to if (item.chartName == "return_chart") "TRUE" else "FALSE")
                    // Rent-only keys. Bedroom is sent only once a bedroom option has been picked,
                    // with no fallback to a default here. Unit rent is left out for return charts.
                    if (item.isRent) {
                        add("buyRent" to "RENT")
                        holder.lineTitle?.let { add("bedroom" to it) }

                        if (!item.isReturn) {
                            add("unit_rent" to (holder.barTitle ?: item.chartButtonsUnitRent?.defaultSelect ?: ""))
                        }
                    }
                }.toMutableList()
            styleRadioButtons(holder.primaryGroup)
            // The container is made visible before the request is sent, so it shows while the
            // search runs.
            setVisibleOrGone(holder.chartContainer, true)
            holder.actionDataModel.search_chart(params)
        }

        fun onRoomOptionChecked(
            holder: ChartViewHolder,
            item: DetailChart,
            radioGroup: RadioGroup,
            checkedId: Int,
        ) {
            val _checked = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            val key = _checked?.tag?.toString()
            val lineTitle =
                key.also { holder.lineTitle = it }
            val params =
                buildList {
                    add("cat_id" to item.searchForm.catId)
                    add("state_no" to (item.searchForm.stateNo ?: "0"))
                    // Unlike the year handler, this request always sends bedroom, unit_rent and
                    // buyRent=RENT, each falling back to the item's default selection and then to
                    // an empty string.
                    add("year" to (holder.chartTypeKey ?: item.chartButtons?.defaultSelect ?: ""))
                    add("bedroom" to (lineTitle ?: item.chartButtonsBed?.defaultSelect ?: ""))
                    add("unit_rent" to (holder.barTitle ?: item.chartButtonsUnitRent?.defaultSelect ?: ""))
                    add("buyRent" to "RENT")
                    add("return" to if (item.chartName == "return_chart") "TRUE" else "FALSE")
                }.toMutableList()
            setVisibleOrGone(holder.chartContainer, true)
            styleRadioButtons(holder.optionsLayout.let { holder.rangeRadioGroup })
            holder.actionDataModel.search_chart(params)
        }

        fun onUnitRentOptionChecked(
            holder: ChartViewHolder,
            item: DetailChart,
            radioGroup: RadioGroup,
            checkedId: Int,
        ) {
            val _checked = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            val key = _checked?.tag?.toString()
            val barTitle =
                key.also { holder.barTitle = it }
            val params =
                buildList {
                    add("cat_id" to item.searchForm.catId)
                    add("state_no" to (item.searchForm.stateNo ?: "0"))
                    add("year" to (holder.chartTypeKey ?: item.chartButtons?.defaultSelect ?: ""))
                    add("bedroom" to (holder.lineTitle ?: item.chartButtonsBed?.defaultSelect ?: ""))
                    add("unit_rent" to (barTitle ?: item.chartButtonsUnitRent?.defaultSelect ?: ""))
                    add("buyRent" to "RENT")
                    add("return" to if (item.chartName == "return_chart") "TRUE" else "FALSE")
                }.toMutableList()
            setVisibleOrGone(holder.chartContainer, true)
            styleRadioButtons(holder.modeGroup)
            holder.actionDataModel.search_chart(params)
        }

        fun onBedroomOptionChecked(
            holder: ChartViewHolder,
            item: DetailChart,
            radioGroup: RadioGroup,
            checkedId: Int,
        ) {
            val _checked = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            val key = _checked?.tag?.toString()
            val lineTitle =
                key.also { holder.lineTitle = it }
            val params =
                buildList {
                    add("cat_id" to item.searchForm.catId)
                    add("state_no" to (item.searchForm.stateNo ?: "0"))
                    add("year" to (holder.chartTypeKey ?: item.chartButtons?.defaultSelect ?: ""))
                    add("bedroom" to (lineTitle ?: item.chartButtonsBed?.defaultSelect ?: ""))
                    add("unit_rent" to (holder.barTitle ?: item.chartButtonsUnitRent?.defaultSelect ?: ""))
                    add("buyRent" to "RENT")
                    add("return" to if (item.chartName == "return_chart") "TRUE" else "FALSE")
                }.toMutableList()
            setVisibleOrGone(holder.chartContainer, true)
            styleRadioButtons(holder.rangeRadioGroup)
            holder.actionDataModel.search_chart(params)
        }

        // The holder is set as delegate so chart results come back to this view holder, not to the
        // adapter.
        fun createActionDataModel(holder: ChartViewHolder): EstateDetailActionDataModel {
            val context = holder.view.context
            return EstateDetailActionDataModel(context).apply {
                this.setDelegate(holder)
            }
        }

        private val actionDataModel by actionModelLazy

        private fun createOptionButton(
            context: Context,
            id: String,
            name: String,
            isChecked: Boolean,
            isClickable: Boolean,
        ): RadioButton =
            RadioButton(context).apply {
                // Each button needs a unique view id so that checkedRadioButtonId can find it
                // again. The option key lives in the tag, and the check handlers read it back with
                // tag.toString().
                this.id = View.generateViewId()
                this.tag = id
                this.isChecked = isChecked
                this.isClickable = isClickable
                // A non-clickable option is also disabled, so it can be neither tapped nor
                // checked. It gets the flat grey text colour set below.
                this.isEnabled = isClickable
                this.maxLines = 1
                // The compact layout uses dp for vertical padding. Otherwise vertical padding is
                // in sp, so it grows with the user's font scale.
                if (isCompactLayout) {
                    setPadding(dpToPx(12f, context), dpToPx(3f, context), dpToPx(12f, context), dpToPx(3f, context))
                } else {
                    setPadding(dpToPx(12f, context), spToPx(3f, context), dpToPx(12f, context), spToPx(4.2f, context))
                }
                this.setButtonDrawable(R.drawable.null_selector)
                this.setBackgroundResource(R.drawable.chart_options_selector)
                this.text = name
                // The typeface is chosen only here, from the initial checked state.
                this.setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)

                if (isClickable) {
                    if (isChecked) {
                        this.setTextColor(
                            createColorStateListFromResources(
                                context,
                                R.color.color_light_light_grey,
                                R.color.color_white,
                                android.R.attr.state_pressed,
                            ),
                        )
                    } else {
                        this.setTextColor(
                            createColorStateListFromResources(
                                context,
                                R.color.color_acticePressGary,
                                R.color.color_old_lavender_dark,
                                android.R.attr.state_pressed,
                            ),
                        )
                    }
                } else {
                    this.setTextColor(context.getColor(R.color.color_LightGray))
                }
                // Text size is in sp and follows the user's font scale.
                this.setTextSize(Dimension.SP, 12f)
                this.gravity = Gravity.CENTER

                // Set layout parameters
                val params =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        // setMargins takes raw pixels, so this 5 is not scaled by screen density,
                        // unlike the dp padding above.
                        setMargins(5, 5, 5, 5)
                        gravity = Gravity.CENTER
                    }

                this.layoutParams = params
            }
    }

}
