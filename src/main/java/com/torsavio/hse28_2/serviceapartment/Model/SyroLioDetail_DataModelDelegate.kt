/*
 * Callbacks through which SyroLioDetail_DataModel reports a parsed SyroLio detail or a request or
 * parsing failure.
 */
package com.torsavio.hse28_2.serviceapartment.Model

/**
 * Receives results from SyroLioDetail_DataModel.
 */
interface SyroLioDetail_DataModelDelegate {
    fun didRecieveDataUpdate(syroLio: SyroLio?)
    fun didSyroLioDetailFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
