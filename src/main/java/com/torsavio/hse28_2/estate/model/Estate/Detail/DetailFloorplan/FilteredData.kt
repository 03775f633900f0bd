/*
 * Holds one parsed floorplan detail record that Gson fills from JSON, using each @SerializedName
 * key as the wire name. Nested objects, picture and unit lists, plain strings and counters sit
 * together in one immutable value.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

/**
 * Gson can build this class without calling its constructor, so a missing key leaves a non-null
 * property holding null. Untyped fields such as picIndex and showHtml receive numbers as Double
 * and objects as maps.
 */
data class FilteredData(
    @SerializedName("cat_name")
    val catName: String,
    @SerializedName("FloorDetail")
    val floorDetail: FloorDetail,
    @SerializedName("floorUnitJson")
    val floorUnitJson: String,
    @SerializedName("floorplanTableIndex")
    val floorplanTableIndex: FloorplanTableIndex,
    @SerializedName("group_no")
    val groupNo: String,
    @SerializedName("includeFields")
    val includeFields: List<String>,
    @SerializedName("lpics_json")
    val lpicsJson: String,
    @SerializedName("picCountStr")
    val picCountStr: String,
    @SerializedName("picIndex")
    val picIndex: List<Any>,
    @SerializedName("PicItems")
    val picItems: List<PicItem>,
    @SerializedName("picStartIndex")
    val picStartIndex: Int,
    @SerializedName("SelectingBlockLandDetail")
    val selectingBlockLandDetail: SelectingBlockLandDetail,
    @SerializedName("SelectingStateDetail")
    val selectingStateDetail: SelectingStateDetail,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("tableRowSpan")
    val tableRowSpan: Int,
    @SerializedName("UnitDetails")
    val unitDetails: List<UnitDetail>
)
