/*
 * Results of SyroLioActionDataModel: the confirmed currency, the counter field that was
 * incremented, or a server or dispatch failure with its display hints.
 */
package com.torsavio.hse28_2.serviceaptment.model

interface SyroLioActionDataModelDelegate {
    fun didChangedCurrency(currency: String)

    fun didIncrementCounter(field: SyroLioActionDataModel.FIELD? = null)

    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
}
