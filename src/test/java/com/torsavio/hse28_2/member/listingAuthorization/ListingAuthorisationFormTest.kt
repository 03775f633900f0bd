package com.torsavio.hse28_2.member.listingAuthorization

import android.view.View
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.listingAuthorization.controller.EnquirySignViewController
import com.torsavio.hse28_2.member.listingAuthorization.controller.LAArgeementInfoViewController
import com.torsavio.hse28_2.member.listingAuthorization.controller.LAFormViewController
import com.torsavio.hse28_2.member.listingAuthorization.controller.LAListViewController
import com.torsavio.hse28_2.member.listingAuthorization.controller.LAUserInfoViewController
import com.torsavio.hse28_2.property.FormsTestSupport
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ListingAuthorisationFormTest {

    /** Logs Alex in and opens a link of the site. */
    private fun open(activity: SquarefootMainActivity, link: String) {
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        assertEquals("1", FormsTestSupport.login(activity, "alex@mail.example", "alex2026"))
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/property_agreement/$link")
    }

    /** Logs Alex in and opens the form of a new listing authorisation, as its link does. */
    private fun openNewForm(activity: SquarefootMainActivity): LAFormViewController {
        open(activity, "enquiry_sign_newform")
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<LAFormViewController>().firstOrNull()
                ?.takeIf { f -> activity.getString(R.string.member_agreement_agent_info) in AppStart.texts(f.view) }
        }
        assertNotNull("the new listing authorisation's form did not load (${AppStart.dialogText()})", form)
        return form!!
    }

    /** Opens a section of the form by tapping its row. */
    private fun openSection(form: LAFormViewController, title: String) =
        FormsTestSupport.rowOf(form.view, title)?.findViewById<View>(R.id.formElementNavigate)?.performClick() == true

    /** Confirms the submit when the form asks. */
    private fun confirmSubmit(activity: SquarefootMainActivity) {
        val ask = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && activity.getString(R.string.common_submit) in AppStart.dialogText() } }
        assertNotNull("no confirmation asked (${AppStart.dialogText()})", ask)
        ((ask as? androidx.appcompat.app.AlertDialog)?.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
            ?: (ask as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE)).performClick()
    }

    private inline fun <reified T> screen(activity: SquarefootMainActivity): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    @Test
    fun aNewListingAuthorisationIsNotSubmittedWithoutItsDetails() {
        val activity = AppStart.launch().get()
        val form = openNewForm(activity)
        assertTrue(FormsTestSupport.tap({ form.view }, activity.getString(R.string.common_submit)))
        val refused = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertNotNull(refused)
        assertTrue(AppStart.dialogText(), activity.getString(R.string.listing_authorization_form_info) in AppStart.dialogText())
    }

    @Test
    fun backClosesASectionThenTheForm() {
        val activity = AppStart.launch().get()
        val form = openNewForm(activity)
        assertTrue(openSection(form, activity.getString(R.string.member_agreement_landord_info)))
        assertNotNull("the landlord's details did not show", AppStart.waitFor { screen<LAUserInfoViewController>(activity)?.takeIf { it.isResumed } })
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("Back left the section open", AppStart.waitFor { form.takeIf { screen<LAUserInfoViewController>(activity) == null } })
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("Back did not leave the form", AppStart.waitFor { AppStart.home(activity)?.takeIf { screen<LAFormViewController>(activity) == null && screen<LAUserInfoViewController>(activity) == null } })
    }

    @Test
    fun aFilledInListingAuthorisationIsSubmittedAndListed() {
        val activity = AppStart.launch().get()
        val form = openNewForm(activity)
        // The listing's details.
        assertTrue(openSection(form, activity.getString(R.string.listing_authorization_form)))
        val info = AppStart.waitFor { screen<LAArgeementInfoViewController>(activity)?.takeIf { f -> "Address" in AppStart.texts(f.view) } }
        assertNotNull("the listing's details did not show (${AppStart.dialogText()})", info)
        // Its choices show with their titles, what is offered among them.
        assertTrue(AppStart.texts(info!!.view).toString(), AppStart.texts(info.view).containsAll(listOf("Offered for", "Sale and lease", "Contract language", "Exclusive agency")))
        for ((title, value) in listOf("Asking price (HK$)" to "9800000", "Address" to "12 Harbour View Road, Tai Koo",
                "Start date (yyyy-mm-dd)" to "2027-01-04", "End date (yyyy-mm-dd)" to "2027-07-03"))
            assertTrue(title, FormsTestSupport.type(info!!.view, title, value))
        info!!.requireView().findViewById<View>(R.id.tv_tool_bar_submit)?.performClick()
        AppStart.waitFor { if (screen<LAArgeementInfoViewController>(activity) == null) Unit else null }

        // The landlord: a name and a phone.
        assertTrue(openSection(form, activity.getString(R.string.member_agreement_landord_info)))
        val landlord = AppStart.waitFor { screen<LAUserInfoViewController>(activity)?.takeIf { f -> activity.getString(R.string.contactInfo_phone) in AppStart.texts(f.view) } }
        assertNotNull("the landlord's details did not show (${AppStart.dialogText()})", landlord)
        // Only the first landlord's part shows until another is added.
        assertTrue(AppStart.texts(landlord!!.view).toString(), AppStart.texts(landlord.view).let { t -> t.none { it.startsWith(activity.getString(R.string.agreement_landlord) + "3") } && t.count { it == activity.getString(R.string.agreement_contact_non_hkid) } == 1 })
        val nameTitle = activity.getString(R.string.agreement_contact_name) + "(" + activity.getString(R.string.form_translate_chi) + ")"
        assertTrue(FormsTestSupport.type(landlord!!.view, nameTitle, "Alex Chan"))
        val engTitle = activity.getString(R.string.agreement_contact_name) + "(" + activity.getString(R.string.form_translate_eng) + ")"
        assertTrue(FormsTestSupport.type(landlord.view, engTitle, "CHAN ALEX"))
        // The first landlord's phone (the form also holds the rows of more landlords).
        (landlord.formBuilder.getElements().first { it.title == activity.getString(R.string.contactInfo_phone) }.formEditView as android.widget.EditText).setText("91234567")
        landlord.requireView().findViewById<View>(R.id.tv_tool_bar_submit)?.performClick()
        AppStart.waitFor { if (screen<LAUserInfoViewController>(activity) == null) Unit else null }

        // The agency: the plan's first agency and agent, as offered.
        assertTrue(openSection(form, activity.getString(R.string.member_agreement_agent_info)))
        val agency = AppStart.waitFor { screen<LAUserInfoViewController>(activity)?.takeIf { f -> AppStart.texts(f.view).any { "Bright Realty" in it } } }
        assertNotNull("the agency's details did not show (${AppStart.dialogText()})", agency)
        agency!!.requireView().findViewById<View>(R.id.tv_tool_bar_submit)?.performClick()
        AppStart.waitFor { if (screen<LAUserInfoViewController>(activity) == null) Unit else null }

        // Submit, confirm, and the authorisation is made.
        assertTrue(FormsTestSupport.tap({ form.view }, activity.getString(R.string.common_submit)))
        confirmSubmit(activity)
        val made = AppStart.waitFor { AppStart.dialogText().takeIf { "created" in it } }
        assertNotNull("not created: ${AppStart.dialogText()}", made)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()

        // It is in the member's list.
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/property_agreement/enquiry_sign_mylisting")
        val listed = AppStart.waitFor {
            AppStart.texts(screen<EnquirySignViewController>(activity)?.view).takeIf { t -> t.any { "12 Harbour View Road, Tai Koo" in it } }
        }
        assertNotNull("not listed: ${AppStart.texts(screen<EnquirySignViewController>(activity)?.view)}", listed)
        // Each once: the list does not reload over its first load (its rows, less the footer, as many as counted).
        val list = screen<LAListViewController>(activity)!!
        assertNull("listed twice", AppStart.waitFor(3_000) {
            list.view?.let { findList(it) }?.adapter?.itemCount?.takeIf { it - 1 > (list.grantTotalCount?.toIntOrNull() ?: 0) }
        })
    }

    /** The button [label] of authorisation [id]'s row in the member's list, once it takes taps. */
    private fun rowButton(activity: SquarefootMainActivity, id: String, label: String): View? = AppStart.waitFor {
        val list = screen<EnquirySignViewController>(activity)?.view?.let { findList(it) }
        list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { r -> AppStart.texts(r).any { id in it } } }
            ?.let { FormsTestSupport.viewWithText(it, label)?.parent as? View }?.takeIf { it.isEnabled }
    }

    /** Submits the form that [button] opens, its sections filled from the authorisation; the answer's message. */
    private fun submitFormOf(activity: SquarefootMainActivity, button: View?, answer: String): String? {
        assertNotNull("no button: ${AppStart.texts(screen<EnquirySignViewController>(activity)?.view)}", button)
        button!!.performClick()
        val form = AppStart.waitFor { screen<LAFormViewController>(activity)?.takeIf { f -> activity.getString(R.string.member_agreement_agent_info) in AppStart.texts(f.view) } }
        assertNotNull("the form did not load (${AppStart.dialogText()})", form)
        // The sections are checked in the background before the form is sent.
        assertTrue(FormsTestSupport.tap({ form!!.view }, activity.getString(R.string.common_submit)))
        confirmSubmit(activity)
        return AppStart.waitFor { AppStart.dialogText().takeIf { answer in it } }
    }

    @Test
    fun aListingAuthorisationIsCopiedAndTheCopyEdited() {
        val activity = AppStart.launch().get()
        open(activity, "enquiry_sign_mylisting")
        // 6001 is signed by its agent: it can be copied, not edited. The copy is a new one, which nobody has signed.
        assertNotNull("not copied: ${AppStart.dialogText()}", submitFormOf(activity, rowButton(activity, "6001", activity.getString(R.string.owner_copy)), "6004 created"))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        assertNotNull("not saved: ${AppStart.dialogText()}", submitFormOf(activity, rowButton(activity, "6004", activity.getString(R.string.owner_edit)), "6004 saved"))
    }

    private fun findList(v: View): androidx.recyclerview.widget.RecyclerView? = when (v) {
        is androidx.recyclerview.widget.RecyclerView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findList(v.getChildAt(it)) }
        else -> null
    }
}
