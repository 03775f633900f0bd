/*
 * Holds a floorplan table's included titles and its total index count, which Gson reads from JSON.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail

import com.google.gson.annotations.SerializedName

data class FloorplanTableIndexX(
    @SerializedName("includeTitle")
    val includeTitle: List<IncludeTitle>,
    @SerializedName("totalIndex")
    val totalIndex: Int
)
