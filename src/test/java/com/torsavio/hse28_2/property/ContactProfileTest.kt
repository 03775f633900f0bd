package com.torsavio.hse28_2.property

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.property.FormsTestSupport.tap
import com.torsavio.hse28_2.property.controller.PropertyContactFormViewController
import hk.com.squarefoot.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A member without a contact profile who posts a listing is sent to his contact profiles, where he can add one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class ContactProfileTest {

    @After
    fun restoreData() = backend.PropertyFormApi.reset()

    /** The form's text field that shows [hint] while it is empty. */
    private fun fieldWithHint(root: View?, hint: String): EditText? = when {
        root == null || root.visibility != View.VISIBLE -> null
        root is EditText && root.hint?.toString() == hint -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { fieldWithHint(root.getChildAt(it), hint) }
        else -> null
    }

    @Test
    fun memberWithoutContactIsSentToHisContactProfiles() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        assertEquals("1", FormsTestSupport.login(activity, "jo@mail.example", "jo2026"))
        // The member centre reads the member's status again after logging in; the contact screen checks it.
        Member_DataModel(activity).requestStatus()
        assertNotNull(AppStart.waitFor { AppConfig.memberJson.optString("login_status").takeIf { it == "1" } })
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/member/propertyDoNew")
        val missing = activity.getString(R.string.property_form_missing_contact_msg)
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { missing in it } })
        assertTrue(tap({ ShadowDialog.getLatestDialog()?.window?.decorView }, activity.getString(R.string.common_add)))
        val screen = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyContactFormViewController>().firstOrNull()
                ?.takeIf { "You can add up to 3 contact persons." in AppStart.texts(it.view) }
        }
        assertNotNull("the contact profiles were not shown (${AppStart.dialogText()})", screen)
        val root = { screen!!.view }
        // Add opens a blank profile: its names and phone numbers.
        assertTrue(tap(root, activity.getString(R.string.common_add)))
        assertNotNull("no name field: ${AppStart.texts(root())}", AppStart.waitFor { fieldWithHint(root(), "Name(English)") })
        assertTrue("Phone-1" in AppStart.texts(root()) && "Hong Kong(+852)" in AppStart.texts(root()))
        // Submitting with the English name only is refused, and the form marks what it still requires.
        fieldWithHint(root(), "Name(English)")!!.setText("Jo Wong")
        assertTrue(tap(root, activity.getString(R.string.common_submit)))
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { activity.getString(R.string.form_invalid_msg) in it } })
        assertTrue(activity.getString(R.string.form_required) in AppStart.texts(root()))
    }

    /** The member centre's contact row lists the member's own profiles. */
    @Test
    fun memberCentreListsHisContactProfiles() {
        val spinner = alexsContactProfiles(AppStart.launch().get())
        assertEquals("Alex Chan Alex Chan(91234567)", spinner.adapter.getItem(1).toString())
    }

    /** Alex adds a contact profile with both names and a phone; it is saved and listed among his profiles. */
    @Test
    fun memberSavesANewContactProfile() {
        val activity = AppStart.launch().get()
        val spinner = alexsContactProfiles(activity)
        val root = { activity.supportFragmentManager.fragments.filterIsInstance<PropertyContactFormViewController>().first().view }
        assertTrue(tap(root, activity.getString(R.string.common_add)))
        assertNotNull(AppStart.waitFor { fieldWithHint(root(), "Name(English)") })
        fieldWithHint(root(), "Name(Chinese)")!!.setText("陳大文")
        fieldWithHint(root(), "Name(English)")!!.setText("Alex Chan")
        assertTrue(FormsTestSupport.type(root(), "Phone-1", "98765432"))
        assertTrue(tap(root, activity.getString(R.string.common_submit)))
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { "Contact profile saved: 陳大文" in it } })
        assertEquals("陳大文 Alex Chan(98765432)", spinner.adapter.let { it.getItem(it.count - 1).toString() })
    }

    /** Alex writes his new profile in Chinese and taps Translate: the English is written into the English profile. */
    @Test
    fun translateWritesTheProfileInEnglish() {
        val activity = AppStart.launch().get()
        alexsContactProfiles(activity)
        val root = { activity.supportFragmentManager.fragments.filterIsInstance<PropertyContactFormViewController>().first().view }
        assertTrue(tap(root, activity.getString(R.string.common_add)))
        assertNotNull(AppStart.waitFor { fieldWithHint(root(), "Profile(Chinese)") })
        fieldWithHint(root(), "Profile(Chinese)")!!.setText("銅鑼灣 住宅")
        assertTrue(tap(root, activity.getString(R.string.form_translate)))
        val english = AppStart.waitFor { fieldWithHint(root(), "Profile(English)")?.text?.toString()?.takeIf { it.isNotEmpty() } }
        assertEquals("Causeway Bay Residential", english)
    }

    /** Alex changes his profile's English name: it is saved in its place, not beside it. */
    @Test
    fun memberEditsHisContactProfileInPlace() {
        val activity = AppStart.launch().get()
        val spinner = alexsContactProfiles(activity)
        val root = { activity.supportFragmentManager.fragments.filterIsInstance<PropertyContactFormViewController>().first().view }
        val count = spinner.adapter.count
        spinner.setSelection(1)
        val name = AppStart.waitFor { fieldWithHint(root(), "Name(English)")?.takeIf { it.text.isNotEmpty() } }
        assertNotNull("the profile was not loaded: ${AppStart.texts(root())}", name)
        // Its Translate (grey while the two profile texts are both empty or both filled) shows its word.
        val translate = FormsTestSupport.viewWithText(root(), activity.getString(R.string.form_translate)) as android.widget.TextView
        assertTrue("Translate's word does not show", translate.currentTextColor != (translate.background as? android.graphics.drawable.ColorDrawable)?.color)
        // Green once one profile text is typed: its word is white on it.
        fieldWithHint(root(), "Profile(English)")!!.setText("Friendly and quick")
        assertEquals("Translate's word on green", android.graphics.Color.WHITE, translate.currentTextColor)
        name!!.setText("Alex C Chan")
        assertTrue(tap(root, activity.getString(R.string.owner_edit)))
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { "Contact profile saved" in it } })
        assertEquals(count, spinner.adapter.count)
        assertEquals("Alex Chan Alex C Chan(91234567)", spinner.adapter.getItem(1).toString())
    }

    /** Alex's contact profiles, opened from the member centre's contact row: their list once it is filled. */
    private fun alexsContactProfiles(activity: com.torsavio.hse28_2.Main.SquarefootMainActivity): android.widget.Spinner {
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertEquals("1", FormsTestSupport.login(activity, "alex@mail.example", "alex2026"))
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        val row = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<com.torsavio.hse28_2.member.ViewController.MemberCentreViewController>()
                .firstOrNull()?.view?.findViewById<View>(R.id.ll_Member_Property_ContactForm)?.takeIf { it.isShown }
        }
        assertNotNull("the member centre was not shown (${AppStart.dialogText()})", row)
        row!!.performClick()
        val spinner = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyContactFormViewController>().firstOrNull()
                ?.view?.findViewById<android.widget.Spinner>(R.id.spinner_property_contact_list)?.takeIf { (it.adapter?.count ?: 0) > 1 }
        }
        assertNotNull("the contact persons were not listed (${AppStart.dialogText()})", spinner)
        return spinner!!
    }
    /** The agent's company profiles from the member centre: his company is listed, and Add opens a blank one. */
    @Test
    fun agentsCompanyProfilesAreListed() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        assertEquals("1", FormsTestSupport.login(activity, "agent@mail.example", "agent2026"))
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        val row = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<com.torsavio.hse28_2.member.ViewController.MemberCentreViewController>()
                .firstOrNull()?.view?.findViewById<View>(R.id.ll_Member_Property_CompanyForm)?.takeIf { it.isShown }
        }
        assertNotNull("the member centre was not shown (${AppStart.dialogText()})", row)
        row!!.performClick()
        val screen = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyContactFormViewController>().firstOrNull()
                ?.takeIf { (it.view?.findViewById<android.widget.Spinner>(R.id.spinner_property_contact_list)?.adapter?.count ?: 0) > 1 }
        }
        assertNotNull("the company profiles were not listed (${AppStart.dialogText()})", screen)
        val root = { screen!!.view }
        val spinner = root()!!.findViewById<android.widget.Spinner>(R.id.spinner_property_contact_list)
        assertEquals("Bright Realty Bright Realty(23456789)", spinner.adapter.getItem(1).toString())
        assertTrue(tap(root, activity.getString(R.string.common_add)))
        assertNotNull("no name field: ${AppStart.texts(root())}", AppStart.waitFor { fieldWithHint(root(), "Name(English)") })
        assertTrue("Company phone" in AppStart.texts(root()))
        // The new company profile is saved.
        fieldWithHint(root(), "Name(Chinese)")!!.setText("明亮地產")
        fieldWithHint(root(), "Name(English)")!!.setText("Bright Homes")
        assertTrue(FormsTestSupport.type(root(), "Phone-1", "23456789"))
        assertTrue(tap(root, activity.getString(R.string.common_submit)))
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { "Company profile saved: 明亮地產" in it } })
    }
}
