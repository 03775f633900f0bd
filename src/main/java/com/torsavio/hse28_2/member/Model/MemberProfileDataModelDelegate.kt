/*
 * Callbacks that MemberProfileDataModel invokes on the main thread for failures, loaded profiles,
 * and form-style actions identified by their tag.
 */
package com.torsavio.hse28_2.member.Model

import member.MemberProfile

interface MemberProfileDataModelDelegate {
    fun didReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String?,
    )
    fun didGetProfileInfo(memberProfile: MemberProfile?)
    fun didMemeberProfileForm(
        tag: com.torsavio.hse28_2.member.Model.MemberProfileDataModel.TAG,
        result: Boolean,
        msg: String?
    )

}
