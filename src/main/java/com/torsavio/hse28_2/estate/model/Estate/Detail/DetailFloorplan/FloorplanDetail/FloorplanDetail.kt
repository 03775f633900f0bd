/*
 * Groups the parts of a floorplan detail that Gson reads from JSON.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail

import com.google.gson.annotations.SerializedName

/**
 * Only filteredDatas is nullable, so callers must handle it being absent.
 */
data class FloorplanDetail(
    @SerializedName("filteredDatas")
    val filteredDatas: List<FilteredData>?,
    @SerializedName("floorplanTableIndex")
    val floorplanTableIndex: FloorplanTableIndexX,
    @SerializedName("SearchForm")
    val searchForm: SearchForm
)
