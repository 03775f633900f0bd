/*
 * Receives the result of a menu request: either the server error fields passed through unchanged,
 * or four menu groups.
 */
package com.torsavio.hse28_2.serviceapartment.Model

/**
 * Callbacks from SyroLioMenu_DataModel, always invoked on the main thread.
 */
interface SyroLioMenu_DataModelDelegate {
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    /**
     * Each header is (section key, display name), except sorting, whose header is only the key.
     */
    fun didRecieveDataUpdate(
        menu_district_data: Pair<Pair<String, String>, List<SyroLioMenu_District>>,
        menu_price_data: Pair<Pair<String, String>, List<Pair<String, String>>>,
        menu_area_data: Pair<Pair<String, String>, List<Pair<String, String>>>,
        sort_data: Pair<String, List<Pair<String, String>>>
    )
}
