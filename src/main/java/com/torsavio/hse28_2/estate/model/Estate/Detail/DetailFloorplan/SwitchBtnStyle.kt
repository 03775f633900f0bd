/*
 * Gson reads the JSON keys normal and simple into these two String values.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

data class SwitchBtnStyle(
    @SerializedName("normal")
    val normal: String,
    @SerializedName("simple")
    val simple: String
)
