package com.torsavio.hse28_2.member

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import app.search.AppNavigation
import backend.BackendServer
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.ViewController.MemberCentreViewController
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import com.torsavio.hse28_2.member.ViewController.MemeberRegisterFormViewController
import com.torsavio.hse28_2.member.ViewController.SmsCodeVerifyViewController
import com.torsavio.hse28_2.property.FormsTestSupport
import hk.com.squarefoot.app.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config

/**
 * A new member registers from the login screen's register link: a free mobile number, password, email and the
 * terms, then the code the stand-in sent by SMS (a wrong one refused first); the member centre then shows the
 * new member. A number already a member's is refused with its message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class MemberRegisterTest {

    private inline fun <reified T : androidx.fragment.app.Fragment> shown(activity: SquarefootMainActivity): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.takeIf { it.isResumed }

    private fun <T : View> views(v: View?, type: Class<T>): List<T> = when {
        v == null || !v.isShown -> emptyList()
        type.isInstance(v) -> listOf(type.cast(v))
        v is ViewGroup -> (0 until v.childCount).flatMap { views(v.getChildAt(it), type) }
        else -> emptyList()
    }

    /** Opens the register form by the login screen's link and types [phone] once its human check (the Turnstile stand-in) has passed. */
    private fun typePhone(activity: SquarefootMainActivity, phone: String): View {
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        activity.didRecieveDataUpdate(AppNavigation(null, "", "member", "", listOf("login"), false))
        val login = requireNotNull(AppStart.waitFor { shown<MemberLoginViewController>(activity) }) { "the login screen did not open" }
        login.requireView().findViewById<View>(R.id.tvRegister).performClick()
        val form = requireNotNull(AppStart.waitFor { shown<MemeberRegisterFormViewController>(activity) }) { "the register form did not open" }.requireView()
        assertNotNull("the human check did not load", AppStart.waitFor {
            form.findViewById<ViewGroup>(R.id.rv_register_form)?.let { allWebViews(it) }?.firstOrNull { w ->
                shadowOf(w).lastLoadDataWithBaseURL?.data?.contains("turnstile-standin") == true }
        })
        AppStart.waitFor(500) { null }
        assertFalse("the form shows an error: ${AppStart.dialogText()}", AppStart.dialogText().contains("http status"))
        views(form, EditText::class.java)[0].setText(phone)
        return form
    }

    private fun allWebViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { allWebViews(v.getChildAt(it)) } else emptyList()

    @Test
    fun aNewMemberRegistersWithTheSmsCodeAndTheCentreShowsThem() {
        val activity = AppStart.launch().get()
        val form = typePhone(activity, "98765432")
        val fields = requireNotNull(AppStart.waitFor { views(form, EditText::class.java).takeIf { it.size >= 4 } }) { "the phone was not taken: ${AppStart.texts(form)}" }
        fields[1].setText("newbie2026")
        fields[2].setText("newbie2026")
        views(FormsTestSupport.rowOf(form, activity.getString(R.string.member_form_agree)), CompoundButton::class.java).single().performClick()
        // The server checks the email as it is typed (a check asked while another is out is dropped): until it
        // has passed, Next is refused, and the user types the email again.
        val sms = requireNotNull(AppStart.waitFor {
            fields[3].setText("")
            fields[3].setText("newbie@mail.example")
            AppStart.waitFor(1_000) { null }
            assertTrue("no Next button: ${AppStart.texts(form)}", FormsTestSupport.tap({ form }, activity.getString(R.string.member_form_next)))
            AppStart.waitFor(2_000) { shown<SmsCodeVerifyViewController>(activity) }
                ?: null.also { if (ShadowDialog.getLatestDialog()?.isShowing == true) tapDialogButton("Confirm") }
        }) { "the code screen did not open (${AppStart.dialogText()})" }.requireView()
        assertNotNull(AppStart.waitFor { AppStart.texts(sms).takeIf { it.contains("A code was sent to 98765432") } })
        val code = requireNotNull(BackendServer.smsCodeSentTo("98765432"))
        for (typed in listOf("12345678", code)) {
            sms.findViewById<TextView>(R.id.otpTxtView).text = typed
            Thread.sleep(600) // the button ignores a second tap within half a second
            sms.findViewById<View>(R.id.rl_confirm).performClick()
            if (typed != code) assertNotNull("a wrong code was taken", AppStart.waitFor { AppStart.texts(sms).takeIf { it.contains("The code is wrong.") } })
        }
        assertNotNull("not registered: ${AppStart.texts(sms)} (${AppStart.dialogText()})",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("Registered, welcome newbie") } })
        tapDialogButton("Confirm")
        // Registered: the code screen and the form close.
        assertNotNull("the code screen or the form stayed open", AppStart.waitFor {
            activity.supportFragmentManager.fragments.none { it is SmsCodeVerifyViewController || it is MemeberRegisterFormViewController }.takeIf { it } })

        requireNotNull(AppStart.home(activity) ?: activity.supportFragmentManager.fragments.filterIsInstance<com.torsavio.hse28_2.home.controller.HomeViewController>().first())
            .navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        assertNotNull("the member centre does not show the new member (${AppStart.dialogText()})", AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<MemberCentreViewController>().firstOrNull()?.view
                ?.findViewById<ViewGroup>(R.id.ll_table_pair)?.let { AppStart.texts(it) }?.takeIf { it.contains("newbie") && it.contains("98765432") }
        })
    }

    /** A free number that passed its check, then changed to a member's, is not taken at Next: the phone is marked and no code is sent. */
    @Test
    fun aNumberChangedToAMembersIsNotTakenAtNext() {
        val activity = AppStart.launch().get()
        val form = typePhone(activity, "98765432")
        val fields = requireNotNull(AppStart.waitFor { views(form, EditText::class.java).takeIf { it.size >= 4 } }) { "the phone was not taken: ${AppStart.texts(form)}" }
        // A check asked while another request is out is dropped: the user types the number again until it is checked.
        assertNotNull("not refused: ${AppStart.texts(form)}", AppStart.waitFor {
            fields[0].setText("")
            fields[0].setText("91234567")
            AppStart.waitFor(1_000) { AppStart.texts(form).takeIf { it.contains("This phone is already registered.") } }
        })
        assertTrue(FormsTestSupport.tap({ form }, activity.getString(R.string.member_form_next)))
        assertNotNull("the member's number was taken: ${AppStart.texts(form)}",
            AppStart.waitFor(5_000) { AppStart.texts(form).takeIf { activity.getString(R.string.member_form_valid_phone) in it } })
        assertFalse("the code screen opened", activity.supportFragmentManager.fragments.any { it is SmsCodeVerifyViewController })
    }

    @Test
    fun aMembersPhoneIsRefusedWithItsMessage() {
        val activity = AppStart.launch().get()
        val form = typePhone(activity, "91234567")
        assertNotNull("not refused: ${AppStart.texts(form)}", AppStart.waitFor { AppStart.texts(form).takeIf { it.contains("This phone is already registered.") } })
    }
}
