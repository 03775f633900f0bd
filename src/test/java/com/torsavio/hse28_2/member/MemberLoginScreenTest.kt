package com.torsavio.hse28_2.member

import app.search.AppNavigation
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import prefs.AppPreferences

/**
 * Opens the login screen through the app's member/login navigation, types a wrong and then the right
 * password into it and taps its login button: the first is refused, the second logs Alex in.
 */
@RunWith(RobolectricTestRunner::class)
class MemberLoginScreenTest {

    private fun loginScreen(activity: SquarefootMainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MemberLoginViewController>().firstOrNull()

    @Test
    fun wrongPasswordIsRefusedAndTheRightOneLogsTheMemberIn() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })

        activity.didRecieveDataUpdate(AppNavigation(null, "", "member", "", listOf("login"), false))
        val screen = AppStart.waitFor { loginScreen(activity)?.takeIf { it.isResumed } }
        val view = requireNotNull(screen) { "the login screen did not open" }.requireView()

        submitLogin(view, "alex@mail.example", "wrong-password")
        assertNotNull("no refusal shown (${AppStart.dialogText()})",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("The login name or password is wrong.") } })
        assertTrue("still logged out", AppConfig.memberJson.optString("login_status", "0") != "1")
        ShadowDialog.getLatestDialog()?.dismiss()

        Thread.sleep(600) // the button ignores a second tap within half a second (System.currentTimeMillis)
        submitLogin(view, "alex@mail.example", "alex2026")
        assertNotNull("the login screen did not close after logging in",
            AppStart.waitFor { if (loginScreen(activity) == null) true else null })
        assertEquals("1", AppConfig.memberJson.optString("login_status"))
        assertEquals("1001", AppPreferences.getString("userId"))
    }

    @Test
    fun aLoginNameThatIsNoEmailIsAskedForOne() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        activity.didRecieveDataUpdate(AppNavigation(null, "", "member", "", listOf("login"), false))
        val view = requireNotNull(AppStart.waitFor { loginScreen(activity)?.takeIf { it.isResumed } }) { "the login screen did not open" }.requireView()
        submitLogin(view, "alex", "")
        assertEquals("Please enter a valid email address", view.findViewById<android.widget.TextView>(R.id.tv_login_error).text.toString())
    }
}
