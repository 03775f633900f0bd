/*
 * Carries a list of IncludeTitle entries plus an integer totalIndex, both read by Gson from JSON.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

data class FloorplanTableIndex(
    @SerializedName("includeTitle")
    val includeTitle: List<IncludeTitle>,
    @SerializedName("totalIndex")
    val totalIndex: Int
)
