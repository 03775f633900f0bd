package com.torsavio.hse28_2.property

import android.view.View
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.member.TestGallery
import com.torsavio.hse28_2.member.ViewController.ProvideApprovalViewController
import com.torsavio.hse28_2.member.tapDialogButton
import com.torsavio.hse28_2.property.FormsTestSupport.tap
import com.torsavio.hse28_2.property.controller.PropertyFormFinishViewController
import hk.com.squarefoot.app.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A landlord's new listing: its finish page links to the approval documents' form, which refuses to
 * send without a file and takes a photo of the proof; the finish page then no longer asks for them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class ProvideApprovalTest {

    @After
    fun restoreListings() = backend.PropertyFormApi.reset()

    @Test
    fun landlordSendsTheProofOfHisNewListing() {
        TestGallery.install()
        val activity = AppStart.launch().get()
        val content = PropertyFormPostTest().contentStep(activity)
        assertTrue(FormsTestSupport.type(content.view, "Estate name", "Maple"))
        assertTrue(FormsTestSupport.tapInPopup("Maple Heights"))
        assertTrue(FormsTestSupport.type(content.view, "Price", "6800000"))
        assertTrue(FormsTestSupport.type(content.view, "Saleable area", "520"))
        assertTrue(FormsTestSupport.type(content.view, "Title", "Bright two-room flat near the MTR"))
        assertTrue(tap({ content.view }, "Next"))
        assertNotNull(AppStart.waitFor { AppStart.dialogText().takeIf { it.startsWith("60 credits") } })
        assertTrue(tap({ ShadowDialog.getLatestDialog()?.window?.decorView }, "Submit"))
        assertNotNull(AppStart.waitFor { AppStart.dialogText().takeIf { "Submit?" in it } })
        assertTrue(tap({ ShadowDialog.getLatestDialog()?.window?.decorView }, "Confirm"))
        val finish = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyFormFinishViewController>().firstOrNull()
                ?.takeIf { AppStart.texts(it.view).any { t -> t.endsWith("is posted.") } }
        }
        assertNotNull("the finish page was not shown (${AppStart.dialogText()})", finish)
        val id = AppStart.texts(finish!!.view).first { it.startsWith("Your listing") }.split(" ")[2]
        assertTrue(tap({ finish.view }, activity.getString(R.string.forms_finish_upload_documents)))

        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<ProvideApprovalViewController>().firstOrNull()
                ?.takeIf { AppStart.texts(it.view).any { t -> t.startsWith("Listing $id (Bright two-room flat") } }
        }
        assertNotNull("the approval form was not shown: ${AppStart.texts(activity.window.decorView)}", form)
        val submit = form!!.requireView().findViewById<View>(R.id.tv_tool_bar_submit)
        submit.performClick()
        assertNotNull("no refusal (${AppStart.dialogText()})",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains(activity.getString(R.string.property_list_landlord_upload_empty)) } })
        tapDialogButton(activity.getString(R.string.common_confirm))

        val add = activity.getString(R.string.photoPicker_add, activity.getString(R.string.common_picture_or_PDF))
        TestGallery.pickPhoto(form, TestGallery.withText(form.view, add).first())
        Thread.sleep(600)
        submit.performClick()
        assertNotNull("not sent (${AppStart.dialogText()})",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("Our staff will check the documents of listing $id.") } })
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertNotNull(AppStart.waitFor { activity.supportFragmentManager.fragments.none { it is ProvideApprovalViewController }.takeIf { it } })
        assertFalse(activity.getString(R.string.forms_finish_upload_documents) in AppStart.texts(finish.view))
    }
}
