/*
 * Event payload carrying an estate name and filtered floorplan data, which FloorplanDetailFragment
 * subscribes to.
 */
package com.torsavio.hse28_2.estate.controller

import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorplanDetail.FilteredData

class FloorplanDetailController (
    val estateName: String? = null,
    val filteredData: FilteredData? = null
)
