/*
 * Holds one floor-plan unit record parsed from JSON by Gson, where each SerializedName annotation
 * maps a snake_case key such as block_name_eng onto its camelCase property.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

/**
 * Every value, including area, id, number and sorting fields, is kept as a String, so callers must
 * parse it before doing arithmetic or ordering numerically. Compared as text, a sorting of "10"
 * comes before "9".
 */
data class FloorDetail(
    @SerializedName("balcony")
    val balcony: String,
    @SerializedName("bay_window")
    val bayWindow: String,
    @SerializedName("block_name")
    val blockName: String,
    @SerializedName("block_name_eng")
    val blockNameEng: String,
    @SerializedName("block_no")
    val blockNo: String,
    @SerializedName("building_area")
    val buildingArea: String,
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("detail_floor_str")
    val detailFloorStr: String,
    @SerializedName("flat_roof")
    val flatRoof: String,
    @SerializedName("floor_str")
    val floorStr: String,
    @SerializedName("floor_str_eng")
    val floorStrEng: String,
    @SerializedName("garden")
    val garden: String,
    @SerializedName("group")
    val group: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("roof")
    val roof: String,
    @SerializedName("saleable_area")
    val saleableArea: String,
    @SerializedName("sorting")
    val sorting: String,
    @SerializedName("state_name")
    val stateName: String,
    @SerializedName("state_name_eng")
    val stateNameEng: String,
    @SerializedName("state_no")
    val stateNo: String,
    @SerializedName("unit")
    val unit: String,
    @SerializedName("utility_platform")
    val utilityPlatform: String
)
