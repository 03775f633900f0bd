/*
 * Holds one Gson-mapped block with current-month fields and percentage comparisons against the
 * previous month and year.
 */
package app.report

import com.google.gson.annotations.SerializedName

/**
 * The fields match X15 one for one, so both classes read the same JSON layout; X5 adds a nested
 * Txn.
 */
data class X3(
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
