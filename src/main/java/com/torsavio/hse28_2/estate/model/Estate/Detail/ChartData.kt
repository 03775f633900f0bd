/*
 * One chart as Gson reads it: titles, a hasData flag and a nullable list of ChartValues points.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * An absent hasData key leaves the flag false.
 */
data class ChartData(
    @SerializedName("title")
    val title: String,
    @SerializedName("y_chart_title")
    val yChartTitle: String,
    @SerializedName("x_chart_title")
    val xChartTitle: String,
    @SerializedName("hasData")
    val hasData: Boolean = false,
    @SerializedName("ChartValues")
    val chartValues: List<ChartValues>?
)
