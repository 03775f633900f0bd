package com.torsavio.hse28_2.member

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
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

    private fun submit(view: View, name: String, password: String) {
        view.findViewById<EditText>(R.id.edit_login_name).setText(name)
        view.findViewById<EditText>(R.id.edit_login_password).setText(password)
        // The screen asks for the privacy agreement first when its saved domain name does not resolve (as
        // here, once its lookup has come back) and shows its loading overlay until the login status has
        // come back (a tap before that would be dropped: one member request at a time). So the test waits,
        // running the looper, until the agreement shows and the overlay is gone, and ticks it as a user would.
        val privacy = AppStart.waitFor {
            view.findViewById<CheckBox>(R.id.cb_huawei_privacy_policy).takeIf { it.isShown && !view.findViewById<View>(R.id.fl_loading).isShown }
        }
        requireNotNull(privacy) { "the login screen did not get ready (${AppStart.dialogText()})" }.isChecked = true
        view.findViewById<View>(R.id.rl_login_btn).performClick()
    }

    @Test
    fun wrongPasswordIsRefusedAndTheRightOneLogsTheMemberIn() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })

        activity.didRecieveDataUpdate(AppNavigation(null, "", "member", "", listOf("login"), false))
        val screen = AppStart.waitFor { loginScreen(activity)?.takeIf { it.isResumed } }
        val view = requireNotNull(screen) { "the login screen did not open" }.requireView()

        submit(view, "alex@mail.example", "wrong-password")
        assertNotNull("no refusal shown (${AppStart.dialogText()})",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("The login name or password is wrong.") } })
        assertTrue("still logged out", AppConfig.memberJson.optString("login_status", "0") != "1")
        ShadowDialog.getLatestDialog()?.dismiss()

        Thread.sleep(600) // the button ignores a second tap within half a second (System.currentTimeMillis)
        submit(view, "alex@mail.example", "alex2026")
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
        submit(view, "alex", "")
        assertEquals("Please enter a valid email address", view.findViewById<android.widget.TextView>(R.id.tv_login_error).text.toString())
    }
}
