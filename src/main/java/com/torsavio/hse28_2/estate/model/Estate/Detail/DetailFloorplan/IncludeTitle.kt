/*
 * Pairs a name with an index that arrives as a JSON string, not a number.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

data class IncludeTitle(
    @SerializedName("index")
    val index: String,
    @SerializedName("name")
    val name: String
)
