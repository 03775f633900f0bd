/*
 * Names the two historical data requests so failures can identify which one failed.
 */
package com.torsavio.hse28_2.epi.model

enum class HistoricalDataActionDataModelTAG(tag: String){
    ViewData("ViewData"), DownloadCSV("DownloadCSV")
}
