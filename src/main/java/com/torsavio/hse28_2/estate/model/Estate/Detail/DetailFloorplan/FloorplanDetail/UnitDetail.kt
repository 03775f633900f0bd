/*
 * Holds one unit's record from a floorplan detail JSON response, with no behaviour of its own.
 * Gson fills each property from the snake_case key named in its @SerializedName, so a renamed
 * Kotlin property keeps parsing as long as the annotation stays. Every value is a String, areas
 * and numbers included, so callers must parse them before any arithmetic or numeric sorting.
 * Several keys come in plain and "detail_" forms, and some names also have an "_eng"-suffixed
 * twin.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail

import com.google.gson.annotations.SerializedName

/**
 * Gson does not call this constructor, because the class has no no-argument one. So a key missing
 * from the JSON leaves its non-null String property null, and reading it can throw at run time.
 * equals, hashCode and copy compare or copy every property, so two records that differ only in
 * sorting are unequal.
 */
data class UnitDetail(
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
        @SerializedName("detail_balcony")
        val detailBalcony: String,
        @SerializedName("detail_bay_window")
        val detailBayWindow: String,
        @SerializedName("detail_building_area")
        val detailBuildingArea: String,
        @SerializedName("detail_flat_roof")
        val detailFlatRoof: String,
        @SerializedName("detail_garden")
        val detailGarden: String,
        @SerializedName("detail_roof")
        val detailRoof: String,
        @SerializedName("detail_saleable_area")
        val detailSaleableArea: String,
        @SerializedName("detail_unit")
        val detailUnit: String,
        @SerializedName("detail_utility_platform")
        val detailUtilityPlatform: String,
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
