package com.torsavio.hse28_2.member

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.search.AppNavigation
import backend.BackendServer
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.ViewController.MemberEmailVerifyViewController
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewController
import com.torsavio.hse28_2.member.ViewController.MemberRegisterForgotPasswordFormViewController
import com.torsavio.hse28_2.property.FormsTestSupport
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The login screen's "forgot password" link: the reset link is emailed, opened, and a new password set
 * with it replaces the old one; an unknown email is refused. The emailed address check marks the email
 * verified.
 */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private inline fun <reified T : Fragment> screen(activity: SquarefootMainActivity): T? =
        all(activity.supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isResumed }

    private fun fields(v: View?): List<EditText> =
        if (v is EditText) listOfNotNull(v.takeIf { it.isShown }) else if (v is ViewGroup) (0 until v.childCount).flatMap { fields(v.getChildAt(it)) } else emptyList()

    /** The login screen's "forgot password" link opens the form, where [email] is typed and sent; the dialog's text. */
    private fun requestReset(activity: SquarefootMainActivity, email: String, answer: String) {
        activity.didRecieveDataUpdate(AppNavigation(null, "", "member", "", listOf("login"), false))
        val login = requireNotNull(AppStart.waitFor { screen<MemberLoginViewController>(activity) }) { "the login screen did not open" }
        login.requireView().findViewById<View>(R.id.tvForgotPassword).performClick()
        val form = requireNotNull(AppStart.waitFor { screen<MemberRegisterForgotPasswordFormViewController>(activity) }) { "no forgot-password form" }
        fields(form.recyclerView)[0].setText(email)
        submit(form, "Send a reset link", answer)
    }

    /** Taps the form's button [label] once the Turnstile check has enabled it, confirms, and waits for [answer]. */
    private fun submit(form: MemberRegisterForgotPasswordFormViewController, label: String, answer: String) {
        assertNotNull("the button stays disabled", AppStart.waitFor { FormsTestSupport.viewWithText(form.recyclerView, label)?.takeIf { it.isEnabled } })
        FormsTestSupport.tap({ form.recyclerView }, label)
        tapDialogButton("Confirm")
        assertNotNull("no answer: ${AppStart.dialogText()}", AppStart.waitFor { AppStart.dialogText().takeIf { it.contains(answer) } })
        tapDialogButton("Confirm")
    }

    @Test
    fun aForgottenPasswordIsResetFromTheEmailedLink() {
        val activity = AppStart.launch().get()
        val home = requireNotNull(AppStart.waitFor { AppStart.home(activity) }) { "no home screen (${AppStart.dialogText()})" }
        requestReset(activity, "alex@mail.example", "A link to reset your password was sent to alex@mail.example.")

        home.navigationDelegate.openUrl(BackendServer.emailedLink("alex@mail.example", "forgetpassword_with_code"))
        val form = AppStart.waitFor {
            screen<MemberRegisterForgotPasswordFormViewController>(activity)?.takeIf { f -> fields(f.recyclerView).any { it.text.toString() == "alex@mail.example" } }
        }
        requireNotNull(form) { "the link's form does not show the member's email" }
        fields(form.recyclerView)[1].setText("newpass1")
        requireNotNull(AppStart.waitFor { fields(form.recyclerView).getOrNull(2) }) { "no confirmation field" }.setText("newpass1")
        submit(form, "Reset password", "Your password was changed. Please log in with the new one.")

        assertEquals("The login name or password is wrong.", FormsTestSupport.login(activity, "alex@mail.example", "alex2026"))
        assertEquals("1", FormsTestSupport.login(activity, "alex@mail.example", "newpass1"))
    }

    @Test
    fun anUnknownEmailIsRefused() {
        val activity = AppStart.launch().get()
        requireNotNull(AppStart.waitFor { AppStart.home(activity) }) { "no home screen (${AppStart.dialogText()})" }
        requestReset(activity, "nobody@mail.example", "No member has this email or phone number.")
        // The refusal confirmed, the form closes: the login screen stays.
        assertNotNull("the login screen closed too", AppStart.waitFor {
            screen<MemberLoginViewController>(activity)?.takeIf { screen<MemberRegisterForgotPasswordFormViewController>(activity) == null } })
    }

    @Test
    fun theEmailedAddressCheckVerifiesTheEmail() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        home.navigationDelegate.openUrl(BackendServer.emailedLink("alex@mail.example", "emailverify_with_code"))
        assertNotNull("the verification is not shown", AppStart.waitFor {
            screen<MemberEmailVerifyViewController>(activity)?.takeIf { AppStart.texts(it.view).contains("The email alex@mail.example is verified.") }
        })
        home.navigationDelegate.openUrl("https://www.primary.example/en/member/profile")
        val mark = AppStart.waitFor {
            screen<MemberProfileViewController>(activity)?.view?.findViewById<android.widget.ImageView>(R.id.img_email_verify)?.drawable
                ?.let { shadowOf(it).createdFromResId }?.takeIf { it == R.drawable.checkmark || it == R.drawable.exclamation_mark }
        }
        assertEquals("the profile does not show the email as verified", R.drawable.checkmark, mark)
    }
}
