/*
 * Receives MemberDeleteDataModel outcomes: code sent, member deleted with its success code, or
 * failure.
 */
package com.torsavio.hse28_2.member.Model

interface MemberDeleteDataModelDelegate {
    fun didSendEmailVerifyCode(result: String?)
    fun didDeleteMember(result: String?, resultCode: Int?)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
