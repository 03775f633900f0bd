/*
 * Callbacks that TransDataActionDataModel calls once per reply, each with nullable results, so a
 * missing field reaches the implementer as null. didFailWithError, didRecieveDataUpdate, both
 * didRecieveState overloads and didRecieveTransactionDataList must be implemented, while the last
 * three callbacks default to doing nothing.
 */
package com.torsavio.hse28_2.transactiondata.Model

import ui.Value
import deals.DealDataEstates
import app.report.ChartWordTitle
import app.report.NestedWordList
import app.report.StatTrend
import app.report.StatTrendStartup
import app.report.TransactionDataList
import app.report.WordRowList
import estatesearch.EstateSearchResults

interface TransDataActionDataModelDelegate {
    fun didFailWithError(errorCode : String?, errorMsg : String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel : Boolean?)
    fun didRecieveDataUpdate(statTrend: StatTrend?,
                             statTrendStartup: StatTrendStartup?,
                             dataChartIndex:String?, chartWordTitle : ChartWordTitle?,
                             popularEstates : WordRowList?, districts : NestedWordList?)

    fun didRecieveState(statTrendStartup: StatTrendStartup?)
    /**
     * Overload chosen for GetPriceVolume replies; implementers must provide it even if they never
     * request price volume.
     */
    fun didRecieveState(statTrendStartup: Value?)

    fun didRecieveTransactionDataList(transactionDataList: TransactionDataList?, title: String?, desc: String?)

    fun didKeywordSearch(estateResults: EstateSearchResults?) {}

    fun didDealDataEstates(dealDataEstates: DealDataEstates?) {}

    fun didRecieveWebViewContent(content: String?) {}
}
