package com.torsavio.hse28_2.member

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.home.controller.HomeViewController
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewController
import com.torsavio.hse28_2.member.ViewController.SmsCodeVerifyViewController
import com.torsavio.hse28_2.property.FormsTestSupport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import hk.com.squarefoot.app.R
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The profile, opened by its link as Alex: his member ID, phone and email from his record; its edit form; a new
 * email (a confirmation is sent) and, for Jo, whose phone is not verified, a new phone verified by its SMS code (another
 * member's phone refused); an empty name or a too short password refused.
 */
@RunWith(RobolectricTestRunner::class)
class MemberProfileTest {

    private fun profile(activity: SquarefootMainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MemberProfileViewController>().lastOrNull()

    /** Opens the profile by its link (leaving the one open first, by its back button) and waits until it shows all of [values]. */
    private fun openProfile(activity: SquarefootMainActivity, home: HomeViewController, vararg values: String): MemberProfileViewController? {
        val before = profile(activity)
        before?.view?.findViewById<View>(hk.com.squarefoot.app.R.id.rl_tool_bar_back)?.performClick()
        AppStart.waitFor { if (profile(activity) == null) true else null }
        home.navigationDelegate.openUrl("https://www.primary.example/en/member/profile")
        return AppStart.waitFor {
            profile(activity)?.takeIf { p -> p !== before && AppStart.texts(p.view).let { t -> values.all { v -> t.any { it.contains(v) } } } }
        }
    }

    /** Types [name] (and [password]) into the edit form's first (and second) field, taps its Edit button and confirms. */
    private fun submitEdit(p: MemberProfileViewController, name: String, password: String? = null) {
        fun fields(v: View): List<EditText> = if (v is EditText) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { fields(v.getChildAt(it)) } else emptyList()
        fields(p.recyclerView)[0].setText(name)
        password?.let { fields(p.recyclerView)[1].setText(it) }
        assertTrue("no Edit button: ${AppStart.texts(p.view)}", FormsTestSupport.tap({ p.view }, "Edit"))
        tapDialogButton("Confirm")
    }

    @Test
    fun profileShowsTheMembersDetails() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        assertNotNull("the profile's details are missing: ${AppStart.texts(profile(activity)?.view)} (${AppStart.dialogText()})",
            openProfile(activity, home, "1001", "91234567", "alex@mail.example", "Alex Chan"))
    }

    @Test
    fun aNewNameIsSavedAndReadBack() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        submitEdit(openProfile(activity, home, "Alex Chan")!!, "Alex Lee")
        assertNotNull("not saved: ${AppStart.dialogText()}", AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("Your profile was saved.") } })
        tapDialogButton("Confirm")
        assertNotNull("the new name is not read back: ${AppStart.texts(profile(activity)?.view)}", openProfile(activity, home, "1001", "Alex Lee"))
    }

    /** Taps the row [modify] (the phone's or email's change), waits for its human check (the Turnstile stand-in) and types [value] into [field]. */
    private fun change(p: MemberProfileViewController, modify: Int, field: Int, value: String) {
        val view = p.requireView()
        view.findViewById<View>(modify).performClick()
        assertNotNull("the human check did not load", AppStart.waitFor { view.findViewById<View>(R.id.ll_web_view_container).takeIf { it.isShown } })
        AppStart.waitFor(500) { null }
        view.findViewById<TextInputLayout>(field).editText!!.setText(value)
    }

    @Test
    fun aNewPhoneShowsAfterItsSmsCode() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity, "jo@mail.example", "jo2026")
        val p = openProfile(activity, home, "93456789")!!
        change(p, R.id.rl_phone_modify, R.id.til_phone, "91234567")
        assertNotNull("a member's phone was not refused", AppStart.waitFor { p.requireView().findViewById<TextInputLayout>(R.id.til_phone).error?.takeIf { it == "This phone is already registered." } })
        p.requireView().findViewById<TextInputLayout>(R.id.til_phone).editText!!.setText("98765432")
        // Its submit opens the code screen once the number's check has passed.
        val sms = requireNotNull(AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<SmsCodeVerifyViewController>().firstOrNull()?.view
                ?: null.also { p.requireView().findViewById<View>(R.id.rl_phone_submit).performClick() }
        }) { "the code screen did not open: ${AppStart.texts(p.view)}" }
        assertNotNull("no code was sent", AppStart.waitFor { AppStart.texts(sms).takeIf { it.contains("A code was sent to 98765432") && it.contains("Confirm") } })
        (sms.findViewById<TextView>(R.id.otpTxtView) as EditText).setText(BackendServer.smsCodeSentTo("98765432"))
        sms.findViewById<View>(R.id.rl_confirm).performClick()
        // The code screen closes onto the profile, which shows the new phone with its edit row closed.
        assertNotNull("not changed: ${AppStart.texts(sms)} / ${AppStart.texts(p.view)}", AppStart.waitFor {
            p.takeIf { activity.supportFragmentManager.fragments.none { it is SmsCodeVerifyViewController } && AppStart.texts(p.view).any { it.contains("98765432") }
                && !p.requireView().findViewById<View>(R.id.ll_edit_phone).isShown }
        })
        assertNotNull("the new phone is not read back", openProfile(activity, home, "1003", "98765432"))
    }

    @Test
    fun aNewEmailIsSentItsConfirmation() =
        submitEmailAnswers("alex.chan@mail.example", "A confirmation link was sent to alex.chan@mail.example.")

    @Test
    fun anotherMembersEmailIsRefusedAsRegistered() = submitEmailAnswers("jo@mail.example", "This email is already registered.")

    /** Alex changes his profile's email to [address] and submits it; the app answers [answer]. */
    private fun submitEmailAnswers(address: String, answer: String) {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        val p = openProfile(activity, home, "alex@mail.example")!!
        change(p, R.id.rl_email_modify, R.id.til_email, address)
        assertNotNull("not answered '$answer': ${AppStart.dialogText()} / ${AppStart.texts(p.view)}", AppStart.waitFor {
            p.requireView().findViewById<View>(R.id.rl_email_submit).performClick()
            AppStart.dialogText().takeIf { it.contains(answer) }
        })
    }

    @Test
    fun anEmptyNameOrATooShortPasswordIsRefusedAndNothingChanges() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        val p = openProfile(activity, home, "Alex Chan")!!
        submitEdit(p, "")
        assertNotNull("an empty name was not refused: ${AppStart.dialogText()}",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("Please enter a name of 1 to 50 characters.") } })
        tapDialogButton("Confirm")
        submitEdit(p, "Alex Lee", "abc1")
        assertNotNull("the password was not refused: ${AppStart.texts(p.view)}",
            AppStart.waitFor { AppStart.texts(p.view).takeIf { it.contains("6 to 20 characters, with letters and numbers") } })
        assertFalse(AppStart.dialogText().contains("saved"))
        assertNotNull("the profile changed: ${AppStart.texts(profile(activity)?.view)}", openProfile(activity, home, "1001", "Alex Chan"))
    }
}
