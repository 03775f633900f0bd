/*
 * Callbacks a SchoolnetDetailDataModel uses to deliver a parsed SchoolDetail or an error
 * description.
 */
package com.torsavio.hse28_2.schoolnet.model

import app.school.SchoolDetail

interface SchoolnetDetailDataModelDelegate {
    fun didRecieveDataUpdate(detail: SchoolDetail?)
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
}
