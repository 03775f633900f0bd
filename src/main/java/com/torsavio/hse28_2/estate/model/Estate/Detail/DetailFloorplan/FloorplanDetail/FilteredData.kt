/*
 * Gson model for one floorplan detail response, where each property is filled from the JSON key
 * named in its SerializedName annotation and nested objects map to their own model classes.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.PicItem

/**
 * floorUnitJson and lpicsJson hold JSON as plain strings, and picIndex and showHtml are untyped,
 * so callers must parse or cast these themselves; picItems is the only list declared nullable.
 */
data class FilteredData(
    @SerializedName("cat_name")
    val catName: String,
    @SerializedName("FloorDetail")
    val floorDetail: FloorDetail,
    @SerializedName("floorUnitJson")
    val floorUnitJson: String,
    @SerializedName("floorplanTableIndex")
    val floorplanTableIndex: FloorplanTableIndexX,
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
    val picItems: List<PicItem>?,
    @SerializedName("picStartIndex")
    val picStartIndex: Int,
    @SerializedName("SelectingBlockLandDetail")
    val selectingBlockLandDetail: SelectingBlockLandDetail,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("tableRowSpan")
    val tableRowSpan: Int,
    @SerializedName("UnitDetails")
    val unitDetails: List<UnitDetail>
)
