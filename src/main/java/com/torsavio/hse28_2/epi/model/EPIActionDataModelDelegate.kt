/*
 * Callbacks through which EPIActionDataModel reports a possibly null DetailChart, or a failure,
 * back to its owner.
 */
package com.torsavio.hse28_2.epi.model

import app.detail.model.DetailChart

interface EPIActionDataModelDelegate {
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean, redirectTo: String? = null,
        dismissVCOnCancel: Boolean? = null
    )
    fun didGetChart(detailChart: DetailChart?)
}
