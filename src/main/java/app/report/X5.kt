/*
 * Holds one Gson-mapped block with current-month fields, percentage comparisons against the
 * previous month and year, and nested transaction figures.
 */
package app.report

import com.google.gson.annotations.SerializedName

/**
 * Its month and percentage fields match X15 and X3, but it also carries a Txn read from the "txn"
 * key.
 */
data class X5(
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
    val pctPrevYearFlag: String,
    @SerializedName("txn")
    val txn: Txn
)
