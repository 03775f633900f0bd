/*
 * Holds four search detail fields that Gson reads from snake_case JSON keys.
 */
package com.torsavio.hse28_2.estate.model.Estate

import com.google.gson.annotations.SerializedName

/**
 * Prices stay as Strings, so any arithmetic needs parsing first.
 */
data class SearchLatest3Tran(
    @SerializedName("detail_area_for_search_page")
    val detailAreaForSearchPage: String,
    @SerializedName("detail_district")
    val detailDistrict: String,
    @SerializedName("detail_price")
    val detailPrice: String,
    @SerializedName("detail_sqprice_by_saleable_area")
    val detailSqpriceBySaleableArea: String
)
