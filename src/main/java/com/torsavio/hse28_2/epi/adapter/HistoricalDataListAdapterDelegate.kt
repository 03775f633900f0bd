package com.torsavio.hse28_2.epi.adapter

/**
 * Callbacks from the historical data list to its host: a new search criteria, or an Excel
 * download for the chosen date range.
 */
interface HistoricalDataListAdapterDelegate {
    fun didDownloadExcel(startDate: String, endDate: String)
    fun didUpdateCritera(criteria: List<Pair<String, String>>?)
    fun didRefresh()
}
