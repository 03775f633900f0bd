/*
 * Declares the callbacks a detail data model uses to report a failure or deliver a possibly null
 * Detail2.
 */
package com.torsavio.hse28_2.simple.model

import app.listing4.Detail2

interface SimpleDetailDataModelDelegate {
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )

    fun didRecieveDataUpdate(
        detail: Detail2?
    )
}
