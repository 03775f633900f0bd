/*
 * Gson maps a JSON object's "index" and "name" strings onto this pair.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail

import com.google.gson.annotations.SerializedName

data class IncludeTitle(
    @SerializedName("index")
    val index: String,
    @SerializedName("name")
    val name: String
)
