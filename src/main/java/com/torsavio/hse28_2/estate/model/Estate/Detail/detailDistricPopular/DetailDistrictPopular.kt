/*
 * Maps a JSON object onto Kotlin properties by Gson's SerializedName keys, nesting one DetailWords
 * object and a list of Item entries.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.detailDistricPopular

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, and the Items list may also contain null entries.
 */
data class DetailDistrictPopular(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("detail_title")
    val detailTitle: String?,
    @SerializedName("exclude_cat_id")
    val excludeCatId: String?,
    @SerializedName("isDistrict")
    val isDistrict: Boolean?,
    @SerializedName("is_mobile")
    val isMobile: Boolean?,
    @SerializedName("Items")
    val items: List<Item?>?,
    @SerializedName("page_limit")
    val pageLimit: Int?,
    @SerializedName("detailWords")
    val detailWords: DetailWords?,
    @SerializedName("detail_estate_type")
    val detailEstateType: String?
)
