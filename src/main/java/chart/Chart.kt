/*
 * Models a whole chart payload read from JSON: a ChartBtns button bar, a list of ChartData series
 * that each hold Item points, and layout and summary fields. All are nullable, so an absent key
 * stays null.
 */
package chart

import com.google.gson.annotations.SerializedName

/**
 * The key "Chart_Btns" is cased differently from the others and must match exactly. showHtml is
 * typed Any?, so Gson picks its runtime type from the JSON value, such as Double for a number or a
 * map for an object.
 */
data class Chart(
    @SerializedName("appCodeString")
    private val appCodeString: String?,
    @SerializedName("chartArea")
    private val chartArea: ChartArea?,
    @SerializedName("Chart_Btns")
    val chartBtns: ChartBtns?,
    @SerializedName("chartDatas")
    val chartDatas: List<ChartData>?,
    @SerializedName("chart_height")
    private val chartHeight: Int?,
    @SerializedName("chart_width")
    private val chartWidth: Int?,
    @SerializedName("detail_7_days_sold_units_str")
    private val detail7DaysSoldUnitsStr: String?,
    @SerializedName("detail_7_days_sold_units_value")
    val detail7DaysSoldUnitsValue: String?,
    @SerializedName("detail_remain_units_str")
    private val detailRemainUnitsStr: String?,
    @SerializedName("detail_remain_units_value")
    val detailRemainUnitsValue: String?,
    @SerializedName("detail_sold_units_str")
    private val detailSoldUnitsStr: String?,
    @SerializedName("detail_sold_units_str_2")
    private val detailSoldUnitsStr2: String?,
    @SerializedName("legend_position")
    private val legendPosition: String?,
    @SerializedName("remainUnits")
    private val remainUnits: Int?,
    @SerializedName("reminderStr")
    val reminderStr: String?,
    @SerializedName("showHtml")
    private val showHtml: Any?,
    @SerializedName("totalUnitsSold")
    private val totalUnitsSold: Int?,
    @SerializedName("x_axis_name")
    private val xAxisName: String?
)
