/*
 * Holds one Gson-mapped block with current-month fields and percentage comparisons against the
 * previous month and year.
 */
package app.report

import com.google.gson.annotations.SerializedName

/**
 * Each percentage is paired with a _flag string, and the month comes as a raw value, an index and
 * text; X3 has the same shape.
 */
data class X15(
    @SerializedName("cur_month")
    val curMonth: String,
    @SerializedName("cur_month_index")
    val curMonthIndex: String,
    @SerializedName("cur_month_text")
    val curMonthText: String,
    @SerializedName("pct_prev_month")
    val pctPrevMonth: String,
    @SerializedName("pct_prev_month_flag")
    val pctPrevMonthFlag: String,
    @SerializedName("pct_prev_year")
    val pctPrevYear: String,
    @SerializedName("pct_prev_year_flag")
    val pctPrevYearFlag: String
)
