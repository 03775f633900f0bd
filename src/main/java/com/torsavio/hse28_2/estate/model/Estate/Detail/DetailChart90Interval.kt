package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

import app.chart2.DetailChart as ContactSpinnerAdapter

/**
 * Gson reads the "Chart" key, capitalised, into a ContactSpinnerAdapter value.
 */
data class DetailChart90Interval(
    @SerializedName("Chart")
    val chart: ContactSpinnerAdapter
)
