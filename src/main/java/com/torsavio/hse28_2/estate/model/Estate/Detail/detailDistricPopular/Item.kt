/*
 * Maps one JSON entry of the Items list through Gson; each absent key leaves its field null.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.detailDistricPopular

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("cat_id")
    val catId: String?,
    @SerializedName("detail_name")
    val detailName: String?,
    @SerializedName("detail_url")
    val detailUrl: String?
)
