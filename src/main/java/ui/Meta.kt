/*
 * Holds one Gson-mapped JSON object of monthly price and turnover figures, read by Value as its
 * meta for the stat-trend chart.
 */
package ui

import com.google.gson.annotations.SerializedName

/**
 * Every field, percentages included, is a String, so any arithmetic must parse it first.
 */
data class Meta(
    @SerializedName("month")
    val month: String,
    @SerializedName("month_short")
    val monthShort: String,
    @SerializedName("pct_sq_act_price")
    val pctSqActPrice: String,
    @SerializedName("pct_sq_price")
    val pctSqPrice: String,
    @SerializedName("pct_turnover")
    val pctTurnover: String,
    @SerializedName("sq_act_price")
    val sqActPrice: String,
    @SerializedName("sq_price")
    val sqPrice: String,
    @SerializedName("turnover")
    val turnover: String,
    @SerializedName("turnover_value")
    val turnoverValue: String
)
