/*
 * Receives MyPageActionDataModel results: a valid count with its request type name, or a server
 * failure.
 */
package com.torsavio.hse28_2.mypage.model

interface MyPageActionDataModelDelegate {
    fun didGetValidCount(validCount: String, type: String?)
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
}
