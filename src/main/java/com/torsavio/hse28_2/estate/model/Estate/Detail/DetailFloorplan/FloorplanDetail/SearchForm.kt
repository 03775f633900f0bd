/*
 * Holds a block number, category id and numeric state number that Gson reads from snake_case JSON
 * keys.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail

import com.google.gson.annotations.SerializedName

data class SearchForm(
    @SerializedName("block_no")
    val blockNo: String,
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("state_no")
    val stateNo: Int
)
