/*
 * Pairs a nullable list of Btn entries with a defaultSelect string, both read by Gson.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class ChartButtons(
    @SerializedName("Btns")
    val btns: List<Btn>?,
    @SerializedName("defaultSelect")
    val defaultSelect: String
)
