/*
 * Callbacks through which EPIDataModel delivers EPI details or a chart, either possibly null, or
 * reports a failure to its owner.
 */
package com.torsavio.hse28_2.epi.model

import app.detail.model.DetailChart
import app.detail.model.EpiDetail

interface EPIDataModelDelegate {
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String? = null, dismissVCOnCancel: Boolean? = null)
    fun didRecieveDataUpdate(epiDetail: EpiDetail?)
    fun didGetChart(detailChart: DetailChart?)
}
