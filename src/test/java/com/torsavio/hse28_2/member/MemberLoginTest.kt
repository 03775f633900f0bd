package com.torsavio.hse28_2.member

import app.login.LoginStatus
import app.member.MemberInfo
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.member.Model.MemberLoginDataModel
import com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logs in with the app's member models against the backend replacement, once wrongly and once rightly. */
@RunWith(RobolectricTestRunner::class)
class MemberLoginTest {

    /** What the models report. */
    private class Replies : MemberLoginDataModelDelegate, Member_DataModelDelegate {
        var login: String? = null
        var error: String? = null
        var info: MemberInfo? = null
        override fun didLogin(msg: String?, result: String?) { login = result }
        override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}
        override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { error = errorMsg }
        override fun didGetMemberInfo(memberInfo: MemberInfo?) { info = memberInfo }
        override fun didLogout() {}
        override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {}
    }

    @Test
    fun wrongPasswordIsRefusedAndTheRightOneShowsTheMember() {
        val activity = AppStart.launch().get()
        // The start loads the settings that name the member URLs.
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        val replies = Replies()
        val login = MemberLoginDataModel(activity).apply { delegate = replies }

        login.login("alex@mail.example", "wrong-password", "", false)
        assertEquals("The login name or password is wrong.", AppStart.waitFor { replies.error })
        assertEquals(null, replies.login)

        replies.error = null
        login.login("alex@mail.example", "alex2026", "", false)
        assertEquals("1", AppStart.waitFor { replies.login ?: replies.error })

        // The member centre's data: its info table carries the member's name.
        Member_DataModel(activity).apply { delegate = replies }.getInfo()
        val info = AppStart.waitFor { replies.info ?: replies.error }
        val name = (info as? MemberInfo)?.tablePairArr?.firstOrNull { it.key == "memberName" }?.value
        assertEquals("member info: $info", "Alex Chan", name)
    }
}
