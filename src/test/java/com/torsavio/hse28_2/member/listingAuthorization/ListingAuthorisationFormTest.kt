package com.torsavio.hse28_2.member.listingAuthorization

import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.listingAuthorization.controller.LAFormViewController
import com.torsavio.hse28_2.property.FormsTestSupport
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ListingAuthorisationFormTest {

    /** Logs Alex in and opens the form of a new listing authorisation, as its link does. */
    private fun openNewForm(activity: SquarefootMainActivity): LAFormViewController {
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        assertEquals("1", FormsTestSupport.login(activity, "alex@mail.example", "alex2026"))
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/property_agreement/enquiry_sign_newform")
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<LAFormViewController>().firstOrNull()
                ?.takeIf { f -> activity.getString(R.string.member_agreement_agent_info) in AppStart.texts(f.view) }
        }
        assertNotNull("the new listing authorisation's form did not load (${AppStart.dialogText()})", form)
        return form!!
    }

    @Test
    fun aNewListingAuthorisationIsNotSubmittedWithoutItsDetails() {
        val activity = AppStart.launch().get()
        val form = openNewForm(activity)
        assertTrue(FormsTestSupport.tap({ form.view }, activity.getString(R.string.common_submit)))
        val refused = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertNotNull(refused)
        assertTrue(AppStart.dialogText(), activity.getString(R.string.listing_authorization_form_info) in AppStart.dialogText())
    }
}
