/*
 * Gson decodes block, state and category identifiers into this class, each mapped to its JSON key
 * through @SerializedName.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

data class SearchForm(
    @SerializedName("block_no")
    val blockNo: String,
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("state_no")
    val stateNo: String
)
