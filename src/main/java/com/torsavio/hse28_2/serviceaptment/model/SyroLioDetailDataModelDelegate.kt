/*
 * Receives the outcome of SyroLioDetailDataModel: a parsed ApartmentDetail, or an error message
 * with a fatal flag and optional redirect and dismiss hints.
 */
package com.torsavio.hse28_2.serviceaptment.model

import com.torsavio.hse28_2.serviceaptment.model.syrolio.ApartmentDetail

interface SyroLioDetailDataModelDelegate {

    fun didRecieveDataUpdate(detail: ApartmentDetail?)

    fun didSyroLioDetailFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
}
