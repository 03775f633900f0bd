/*
 * Callbacks through which EstateDetailActionDataModel reports each request's outcome: one failure
 * callback carrying the server's error fields, and one success callback for each kind of request.
 */
package com.torsavio.hse28_2.estate.model

import app.chart2.DetailChart
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan

interface EstateDetailActionDataModelDelegate {
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )

    fun didIncrementCounter()
    fun didGetFloorPlan(floorPlan: FloorPlan? = null)
    fun didSearchChart(detailChart: DetailChart? = null)
    fun didGetAllTransFromUnit(html: String)
}
