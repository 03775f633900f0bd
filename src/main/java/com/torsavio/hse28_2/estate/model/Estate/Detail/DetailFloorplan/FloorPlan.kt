/*
 * Holds a floor-plan detail response as Gson maps it from JSON. Each property is filled from the
 * exact key in its @SerializedName. This lets the Kotlin names stay uniform even though the keys
 * mix snake_case, camelCase and PascalCase.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail.FloorplanDetail

/**
 * Only blocks, states and showHtml are declared nullable. showHtml is typed Any?, so Gson fills it
 * with whatever shape the JSON holds, such as a map, list, string or number.
 */
data class FloorPlan(
    @SerializedName("block_name")
    val blockName: String,
    @SerializedName("Blocks")
    val blocks: List<Block>?,
    @SerializedName("carPark")
    val carPark: CarPark,
    @SerializedName("cat_name")
    val catName: String,
    @SerializedName("defaultFloorPlanStyle")
    val defaultFloorPlanStyle: String,
    @SerializedName("detail_carpark_overall_title")
    val detailCarparkOverallTitle: String,
    @SerializedName("detail_name")
    val detailName: String,
    @SerializedName("floorPlanStyle")
    val floorPlanStyle: String,
    @SerializedName("overAll")
    val overAll: OverAll,
    @SerializedName("SearchForm")
    val searchForm: SearchForm,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("showSwitchBtn")
    val showSwitchBtn: Boolean,
    @SerializedName("state_name")
    val stateName: String,
    @SerializedName("States")
    val states: List<State>?,
    @SerializedName("SwitchBtnStyle")
    val switchBtnStyle: SwitchBtnStyle,
    @SerializedName("FloorPlan")
    val floorPlan: FloorplanDetail
)
