package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

import app.chart2.DetailChart

/**
 * Gson reads the "Chart" key, capitalised, into a DetailChart value.
 */
data class DetailChart90Interval(
    @SerializedName("Chart")
    val chart: DetailChart
)
