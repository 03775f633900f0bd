/*
 * Holds the label strings for the stat-trend chart: its Google chart title and the words for GFA
 * price, SFA price and turnover.
 */
package ui

import com.google.gson.annotations.SerializedName

data class Word(
    @SerializedName("google_chart_title")
    val googleChartTitle: String,
    @SerializedName("price_per_sq_gfa_word")
    val pricePerSqGfaWord: String,
    @SerializedName("price_per_sq_sfa_word")
    val pricePerSqSfaWord: String,
    @SerializedName("turnover_word")
    val turnoverWord: String
)
