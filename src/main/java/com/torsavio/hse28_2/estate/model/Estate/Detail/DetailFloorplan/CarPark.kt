/*
 * Describes a car-park entry read from JSON: category id, count, title, type and pictures, which
 * come both as the raw lpics_json string and as a PicItems list.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

/**
 * Unlike Block, this class is not Parcelable, and picItems is its only nullable field, so callers
 * must check it before use.
 */
data class CarPark(
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("count")
    val count: Int,
    @SerializedName("detail_title")
    val detailTitle: String,
    @SerializedName("lpics_json")
    val lpicsJson: String,
    @SerializedName("picCountStr")
    val picCountStr: String,
    @SerializedName("PicItems")
    val picItems: List<PicItem>?,
    @SerializedName("type")
    val type: String
)
