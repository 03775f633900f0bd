/*
 * Callbacks that ProvideApprovalDataModel invokes from coroutines on its scope to report a loaded
 * item, a submission message, or an error.
 */
package com.torsavio.hse28_2.member.Model

import app.approval.ProvideApprovalItem

interface ProvideApprovalDataModelDelegate {
    fun didRecieveDataUpdate(provideApprovalItem: ProvideApprovalItem?)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    fun didSubmitForm(message: String?)
}
