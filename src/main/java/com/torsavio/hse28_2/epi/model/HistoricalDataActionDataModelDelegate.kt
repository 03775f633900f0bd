/*
 * Callbacks for historical data requests: one receives data, which may be null, one signals that a
 * CSV download finished, and one reports failures. A failure's redirect is an AppNavigation, and
 * its tag names the request that failed.
 */
package com.torsavio.hse28_2.epi.model

import historical.data.HistoricalData
import app.search.AppNavigation

interface HistoricalDataActionDataModelDelegate{
    fun didRecieveDataUpdate(historicalData: HistoricalData?)
    fun didDownloadCSV()
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation? = null,
        dismissVCOnCancel: Boolean? = null,
        tag: HistoricalDataActionDataModelTAG?
    )

}
