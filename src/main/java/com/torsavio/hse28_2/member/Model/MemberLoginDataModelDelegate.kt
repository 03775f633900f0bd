/*
 * Receives MemberLoginDataModel outcomes on the main thread: the login result, the parsed login
 * status, or a request failure.
 */
package com.torsavio.hse28_2.member.Model

import app.login.LoginStatus

interface MemberLoginDataModelDelegate {
    fun didLogin(msg: String?, result: String?)
    fun didGetLoginStatus(msg: String?, status: LoginStatus?)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
