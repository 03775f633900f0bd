/*
 * Callbacks that a Member_DataModel invokes, one for each kind of reply: member info, login
 * status, logout, login, tagged results of other requests, and failures.
 */
package com.torsavio.hse28_2.member.Model

import android.content.pm.PackageManager
import app.login.LoginStatus
import app.member.MemberInfo
import org.json.JSONException

interface Member_DataModelDelegate {
    fun didGetMemberInfo(memberInfo: MemberInfo?)
    fun didGetLoginStatus(msg: String?, status: LoginStatus?)
    fun didLogout()
    fun didLogin(msg: String?, result : String?)
    /**
     * Lets Java implementations of didSubmitMember throw these checked exceptions.
     */
    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    fun didSubmitMember(tag: Member_DataModel.TAG, result : String?)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo : String?,dismissVCOnCancel : Boolean?)
}
