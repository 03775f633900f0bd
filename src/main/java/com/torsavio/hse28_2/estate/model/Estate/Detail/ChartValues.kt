/*
 * A chart point made of a title and a value, both kept as strings by Gson.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class ChartValues(
    @SerializedName("title")
    val title: String,
    @SerializedName("value")
    val value: String
)
