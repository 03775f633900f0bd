package com.torsavio.hse28_2.member

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.home.controller.HomeViewController
import com.torsavio.hse28_2.member.TestGallery.Companion.views
import com.torsavio.hse28_2.member.TestGallery.Companion.withText
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The real-name registration form, opened by its link: it shows the notes, refuses a form without
 * the English name, and with the names but no proof asks for the proof of identity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class RealNameRegisTest {

    private fun form(activity: SquarefootMainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<RealNameRegisFormViewController>().firstOrNull()

    private fun dialogShows(text: String) = AppStart.waitFor { AppStart.dialogText().takeIf { it.contains(text) } }

    @Test
    fun formShowsTheNotesAndAsksForTheNamesAndProofs() {
        val activity = AppStart.launch().get()
        startLoggedIn(activity).navigationDelegate.openUrl("https://www.primary.example/en/member/real_name_reg")
        val shown = AppStart.waitFor {
            AppStart.texts(form(activity)?.view).takeIf { t -> t.any { it.contains("Upload one picture or PDF of your identity card") } }
        }
        assertNotNull("the form's notes are missing: ${AppStart.texts(form(activity)?.view)}", shown)
        val view = form(activity)!!.requireView()
        val submit = view.findViewById<View>(R.id.tv_tool_bar_submit)
        assertNotNull("no submit", AppStart.waitFor { submit.takeIf { it.isShown } })

        submit.performClick()
        assertNotNull("no refusal (${AppStart.dialogText()})", dialogShows(activity.getString(R.string.form_invalid_msg)))
        ShadowDialog.getLatestDialog()?.dismiss()

        val fields = mutableListOf<EditText>()
        fun collect(v: View) {
            if (v is EditText) fields.add(v) else if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view.findViewById<RecyclerView>(R.id.real_name_regis_form_recyclerView))
        fields[0].setText("陳大文")
        fields[1].setText("Alex Chan")
        Thread.sleep(600) // the button ignores a second tap within half a second
        submit.performClick()
        // Both proofs are missing: the form asks for the proof of identity, then for the proof of address.
        val asked = listOf(R.string.real_name_regis_upload_proof_id, R.string.real_name_regis_upload_proof_address)
            .map { activity.getString(R.string.common_please, activity.getString(it)) }
        val requests = AppStart.waitFor {
            ShadowDialog.getShownDialogs().map { AppStart.texts(it.window?.decorView).joinToString(" | ") }
                .takeIf { d -> asked.all { a -> d.any { it.contains(a) } } }
        }
        assertNotNull("no request for the proofs (${ShadowDialog.getShownDialogs().map { AppStart.texts(it.window?.decorView) }})", requests)
    }

    /** Sent with both names and a photo of each proof, the registration waits for review, as the form shows when opened again. */
    @Test
    fun sentRegistrationWaitsForReview() {
        TestGallery.install()
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        sendWithAPhotoOfEachProof(activity, home)
        home.navigationDelegate.openUrl("https://www.primary.example/en/member/real_name_reg")
        assertNotNull("no review status: ${AppStart.texts(form(activity)?.view)}",
            AppStart.waitFor { AppStart.texts(form(activity)?.view).takeIf { t -> t.any { it.startsWith("Waiting for review") } } })
    }

    /** On the form opened again, the photo of the identity document deleted and picked anew is sent. */
    @Test
    fun replacedProofIsSent() {
        TestGallery.install()
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        sendWithAPhotoOfEachProof(activity, home)
        val controller = openAndFillInForm(activity, home)
        val view = controller.requireView()
        AppStart.waitFor { (views(view).firstOrNull { it.id == R.id.formPickerPhotoList } as? android.view.ViewGroup)?.getChildAt(0) }!!.performClick()
        tapDialogButton(activity.getString(R.string.photoPicker_delete))
        TestGallery.pickPhoto(controller, AppStart.waitFor { withText(view, add(activity)).firstOrNull() }!!)
        view.findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertNotNull("not sent (${AppStart.dialogText()})", dialogShows("Your real-name registration was sent."))
    }

    /** A photo that cannot be read fails its upload; the form then asks to upload it again instead of sending. */
    @Test
    fun failedUploadStopsTheSend() {
        TestGallery.install()
        val activity = AppStart.launch().get()
        val controller = openAndFillInForm(activity, startLoggedIn(activity))
        val view = controller.requireView()
        TestGallery.unreadable = true
        TestGallery.pickPhoto(controller, AppStart.waitFor { withText(view, add(activity)).firstOrNull() }!!)
        assertNotNull("no upload failure (${AppStart.dialogText()})", dialogShows("Photo 1 could not be uploaded."))
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        view.findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertNotNull("not stopped (${AppStart.dialogText()})", dialogShows(activity.getString(R.string.furniture_form_picture_upload_again) + " ?"))
    }

    private fun add(activity: SquarefootMainActivity) =
        activity.getString(R.string.photoPicker_add, activity.getString(R.string.common_picture_or_PDF))

    /** Sends the names with a photo of each proof; the form closes on Confirm. */
    private fun sendWithAPhotoOfEachProof(activity: SquarefootMainActivity, home: HomeViewController) {
        val controller = openAndFillInForm(activity, home)
        val view = controller.requireView()
        repeat(2) { TestGallery.pickPhoto(controller, AppStart.waitFor { withText(view, add(activity)).firstOrNull() }!!) }
        view.findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertNotNull("not sent (${AppStart.dialogText()})", dialogShows("Your real-name registration was sent."))
        tapDialogButton(activity.getString(R.string.common_confirm))
    }

    /** Opens the real-name form from its link and types the member's Chinese and English names. */
    private fun openAndFillInForm(activity: SquarefootMainActivity, home: HomeViewController): RealNameRegisFormViewController {
        home.navigationDelegate.openUrl("https://www.primary.example/en/member/real_name_reg")
        assertNotNull("no notes: ${AppStart.texts(form(activity)?.view)} ${AppStart.dialogText()} ${activity.supportFragmentManager.fragments}",
            AppStart.waitFor { AppStart.texts(form(activity)?.view).takeIf { t -> t.any { it.contains("Upload one picture") } } })
        val controller = form(activity)!!
        // The form's own data (its Submit shows with it) comes after the notes and resets the pickers: fill in after it.
        assertNotNull("form not loaded", AppStart.waitFor { controller.view?.findViewById<View>(R.id.tv_tool_bar_submit)?.takeIf { it.isShown } })
        val fields = views(controller.requireView().findViewById<RecyclerView>(R.id.real_name_regis_form_recyclerView)).filterIsInstance<EditText>()
        fields[0].setText("陳大文")
        fields[1].setText("Alex Chan")
        return controller
    }
}
