package com.torsavio.hse28_2.propertyagreement

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.member.startLoggedIn
import com.torsavio.hse28_2.propertyagreement.controller.AgreementDetailViewController
import com.torsavio.hse28_2.propertyagreement.controller.AgreementFormViewController
import com.torsavio.hse28_2.propertyagreement.controller.AgreementInfoViewController
import com.torsavio.hse28_2.propertyagreement.controller.AgreementListFragment
import com.torsavio.hse28_2.propertyagreement.controller.AgreementSignFormViewController
import com.torsavio.hse28_2.propertyagreement.controller.AgreementSubTermFormViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import pdf.PdfViewFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AgreementDetailTest {

    private fun detail(activity: SquarefootMainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<AgreementDetailViewController>().lastOrNull()

    private fun shown(activity: SquarefootMainActivity) = AppStart.texts(detail(activity)?.view)

    /** Logs Alex in, opens his agreements and taps the row of agreement [id]. */
    private fun openDetail(activity: SquarefootMainActivity, id: String) {
        val home = startLoggedIn(activity)
        home.navigationDelegate.openUrl("https://www.primary.example/en/property_agreement/property_agreement_mylisting")
        val row = AppStart.waitFor {
            val list = activity.supportFragmentManager.fragments.filterIsInstance<AgreementListFragment>().firstOrNull()?.view
                ?.let { findList(it) }
            list?.let { (0 until it.childCount).map { i -> it.getChildAt(i) }.firstOrNull { r -> AppStart.texts(r).any { t -> id in t } } }
        }
        assertNotNull("no row of agreement $id", row)
        row!!.performClick()
    }

    /** Edit, then Agreement details: the agreement's form and its details page. */
    private fun editDetails(activity: SquarefootMainActivity): Pair<AgreementFormViewController, AgreementInfoViewController> {
        (AppStart.waitFor { findText(detail(activity)?.view, activity.getString(R.string.owner_edit))?.parent as? View })!!.performClick()
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgreementFormViewController>().firstOrNull()
                ?.takeIf { it.view?.findViewById<View>(R.id.ll_show_info_entry)?.visibility == View.VISIBLE && !it.formDataModel.requesting }
        }!!
        form.requireView().findViewById<View>(R.id.rl_agreement_info).performClick()
        return form to AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<AgreementInfoViewController>().firstOrNull()?.takeIf { it.view?.isShown == true } }!!
    }

    @Test
    fun theDetailShowsThePartiesTheTermsAndWhoHasSigned() {
        val activity = AppStart.launch().get()
        openDetail(activity, "5001")
        val texts = AppStart.waitFor { shown(activity).takeIf { t -> "The tenant may keep one small pet." in t } }
        assertNotNull("the detail is missing its terms: ${shown(activity)}", texts)
        assertTrue(texts.toString(), "Landlord Alex Chan signed; waiting for tenant Jo Wong" in texts!!)
        assertTrue(texts.toString(), activity.getString(R.string.agreement_detail_term, "2") in texts)
        assertTrue(texts.toString(), "Pine Villa, Tuen Mun" in texts)
    }

    @Test
    fun viewAgreementOpensItsPdf() {
        val activity = AppStart.launch().get()
        openDetail(activity, "5001")
        val view = AppStart.waitFor { findText(detail(activity)?.view, activity.getString(R.string.agreement_detail_view))?.parent as? View }
        assertNotNull("no view button in ${shown(activity)}", view)
        view!!.performClick()
        // The bytes the page's share button sends (the renderer draws nothing under Robolectric).
        val bytes = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PdfViewFragment>().firstOrNull()
                ?.let { PdfViewFragment::class.java.getDeclaredField("mPdfBytes").apply { isAccessible = true }.get(it) as ByteArray? }
        }
        val text = bytes?.toString(Charsets.ISO_8859_1).orEmpty()
        assertTrue(text.take(40), text.startsWith("%PDF") && "Agreement no. 5001" in text)
    }

    @Test
    fun sharingThePdfSendsTheFile() {
        val activity = AppStart.launch().get()
        openDetail(activity, "5001")
        AppStart.waitFor { findText(detail(activity)?.view, activity.getString(R.string.agreement_detail_view))?.parent as? View }!!.performClick()
        val page = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PdfViewFragment>().firstOrNull()
                ?.takeIf { PdfViewFragment::class.java.getDeclaredField("mPdfBytes").apply { isAccessible = true }.get(it) != null }
        }
        page!!.requireView().findViewById<View>(R.id.tv_tool_bar_icon2).performClick()
        val send = AppStart.waitFor { shadowOf(activity).nextStartedActivity }?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertTrue(send.toString(), send?.action == Intent.ACTION_SEND)
        val uri = send!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertTrue(uri.toString(), uri?.scheme == "content" && uri.authority == "hk.com.squarefoot.app.provider")
        val bytes = activity.contentResolver.openInputStream(uri!!)!!.use { it.readBytes() }.toString(Charsets.ISO_8859_1)
        assertTrue(bytes.take(40), bytes.startsWith("%PDF") && "Agreement no. 5001" in bytes)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pad draws the signature's pixels
    fun theTenantSignsByTheirLinkAndTheStatusFollows() {
        val activity = AppStart.launch().get()
        assertNotNull(AppStart.waitFor { AppStart.home(activity) })
        // The tenant's link, on the site that serves the agreements.
        val link = AppConfig.getConfig().getJSONObject("property_agreement").getJSONObject("apiUrls").getString("form_action")
            .substringBefore("property_agreement/") + "property_agreement/property_agreement_token_sign_view?agreement_id=5001&token=ta5001tenant"
        AppStart.home(activity)!!.navigationDelegate.openUrl(link)
        val signLabel = activity.getString(R.string.agreement_sign, activity.getString(R.string.agreement_tenant))
        val button = AppStart.waitFor { findText(detail(activity)?.view, signLabel)?.parent as? View }
        assertNotNull("no tenant signature button in ${shown(activity)}", button)
        assertTrue(shown(activity).toString(), shown(activity).any { it.contains(activity.getString(R.string.agreement_tenant)) && it.contains("[") })
        button!!.performClick()

        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgreementSignFormViewController>()
                .firstOrNull { f -> f.view?.findViewById<TextView>(R.id.tv_name)?.text?.contains("Jo Wong") == true }
        }
        assertNotNull("the sign form did not name the tenant (${AppStart.dialogText()})", form)
        // Nothing drawn yet: the form asks for a signature and sends none.
        form!!.requireView().findViewById<View>(R.id.tv_submit).performClick()
        val empty = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && activity.getString(R.string.form_empty) in AppStart.dialogText() } }
        assertNotNull("a blank signature was not refused (${AppStart.dialogText()})", empty)
        empty!!.dismiss()
        val pad = form.requireView().findViewById<View>(R.id.drawing_view)
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120f, 80f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120f, 80f, 0))
        // The screen's next frame, which paints the stroke (Robolectric draws none of its own).
        pad.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(pad.width, pad.height, android.graphics.Bitmap.Config.ARGB_8888)))
        form.requireView().findViewById<View>(R.id.tv_submit).performClick()
        val done = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && "Signed by Jo Wong" in AppStart.dialogText() } }
        assertNotNull("no confirmation (${AppStart.dialogText()})", done)
        ((done as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE) ?: (done as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)).performClick()

        // Back on the detail, both parties have signed and the tenant's button is off.
        val texts = AppStart.waitFor { shown(activity).takeIf { t -> "Landlord Alex Chan signed; tenant Jo Wong signed" in t } }
        assertNotNull("status not updated: ${shown(activity)}", texts)
        assertTrue(findText(detail(activity)?.view, signLabel)?.let { (it.parent as View).isEnabled } == false)
    }

    @Test
    fun editFromTheDetailOpensTheAgreementInItsFormAndSavesIt() {
        val activity = AppStart.launch().get()
        openDetail(activity, "5003")
        val edit = AppStart.waitFor { findText(detail(activity)?.view, activity.getString(R.string.owner_edit))?.parent as? View }
        assertNotNull("no edit button in ${shown(activity)}", edit)
        edit!!.performClick()

        // The form opens with the agreement's parts loaded (each marked complete) and submits them.
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgreementFormViewController>().firstOrNull()
                ?.takeIf { it.view?.findViewById<View>(R.id.ll_show_info_entry)?.visibility == View.VISIBLE && !it.formDataModel.requesting }
        }
        assertNotNull("the agreement's form did not load (${AppStart.dialogText()})", form)
        assertTrue(AppStart.texts(form!!.view).toString(), AppStart.texts(form.view).any { "5003" in it })
        // Its details show what was saved (the start date's row took the form's cast) and take a new rent.
        form.requireView().findViewById<View>(R.id.rl_agreement_info).performClick()
        val info = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<AgreementInfoViewController>().firstOrNull()?.takeIf { it.view?.isShown == true } }!!
        val rent = AppStart.waitFor { info.formBuilder.getElements().lastOrNull { it.title == "Monthly rent" }?.takeIf { it.valueAsString == "27300" } }
        assertNotNull("the rent did not load (${AppStart.dialogText()})", rent)
        // The estate's name comes in an answer of its own, which Confirm needs, as a user waits for it to show.
        assertNotNull("the estate did not load", AppStart.waitFor { info.formBuilder.getElements().firstOrNull { it.valueAsString == "Garden Rise" } })
        findList(info.requireView())!!.scrollToPosition(info.formBuilder.getElements().indexOf(rent))
        val texts = AppStart.waitFor { AppStart.texts(info.view).takeIf { "27300" in it } }
        assertTrue("details: $texts", texts!!.containsAll(listOf("2026-03-01", "24 months")))
        (rent!!.formEditView as android.widget.EditText).setText("28000")
        info.requireView().findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertNotNull("details not taken (${AppStart.dialogText()})", AppStart.waitFor { if (info.isAdded) null else Unit })
        form.requireView().findViewById<View>(R.id.rl_submit).performClick()
        val confirm = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertNotNull(confirm)
        (confirm as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val saved = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && "Agreement 5003 saved." in AppStart.dialogText() } }
        assertNotNull("not saved (${AppStart.dialogText()})", saved)
        (saved as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertNotNull("the new rent is not shown: ${shown(activity)}", AppStart.waitFor { shown(activity).takeIf { "$28,000" in it } })
    }

    @Test
    fun aHandTypedEstateStaysWhenItsAgreementIsEditedAndConfirmTakesIt() {
        val activity = AppStart.launch().get()
        openDetail(activity, "5001")
        val info = editDetails(activity).second
        // Typed by hand, the estate shows in its address field.
        assertNotNull("details: ${AppStart.texts(info.view)}", AppStart.waitFor { AppStart.texts(info.view).takeIf { "Pine Villa, Tuen Mun" in it } })
        info.requireView().findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertNotNull("details not taken (${AppStart.dialogText()})", AppStart.waitFor { if (info.isAdded) null else Unit })
    }

    @Test
    fun anAddressTypedByHandIsSavedAndReopensAsTyped() {
        val activity = AppStart.launch().get()
        openDetail(activity, "5003")
        val address = "Flat 3C, 18 Hillside Lane, Mong Kok"
        val (form, info) = editDetails(activity)
        assertNotNull("the estate did not load", AppStart.waitFor { info.formBuilder.getElements().firstOrNull { it.valueAsString == "Garden Rise" } })
        findText(info.view, activity.getString(R.string.property_form_estate_mode_manual))!!.performClick()
        val field = AppStart.waitFor { info.formBuilder.getElements().firstOrNull { it.title == activity.getString(R.string.agreement_contact_address) }?.formEditView as? android.widget.EditText }
        field!!.setText(address)
        info.requireView().findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertNotNull("details not taken (${AppStart.dialogText()})", AppStart.waitFor { if (info.isAdded) null else Unit })
        form.requireView().findViewById<View>(R.id.rl_submit).performClick()
        (AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val saved = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && "Agreement 5003 saved." in AppStart.dialogText() } }
        assertNotNull("not saved (${AppStart.dialogText()})", saved)
        (saved as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertNotNull("the page: ${shown(activity)}", AppStart.waitFor { shown(activity).takeIf { address in it } })
        // Reopened (Edit drops a second tap within half a second), it is still typed by hand, with its address.
        AppStart.waitFor(2_000) { null }
        val again = editDetails(activity).second
        assertNotNull("details: ${AppStart.texts(again.view)}", AppStart.waitFor { AppStart.texts(again.view).takeIf { address in it } })
    }

    @Test
    fun anUnsignedAdditionalTermOpensInItsFormAndIsSaved() {
        val activity = AppStart.launch().get()
        openDetail(activity, "5001")
        // The row of terms no. 7002 (signed by neither party) offers its edit button.
        val row = AppStart.waitFor {
            findList(detail(activity)?.view ?: return@waitFor null)?.let { list ->
                (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r ->
                    activity.getString(R.string.agreement_term_id, "7002") in AppStart.texts(r)
                }
            }
        }
        assertNotNull("no row of terms 7002 in ${shown(activity)}", row)
        val edit = findText(row, activity.getString(R.string.owner_edit))?.parent as View
        edit.performClick()

        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgreementSubTermFormViewController>().lastOrNull()
                ?.takeIf { f -> AppStart.texts(f.view).any { "repaints the bedroom" in it } }
        }
        assertNotNull("the terms' form did not show them (${AppStart.dialogText()})", form)
        val submit = findText(form!!.view, activity.getString(R.string.common_submit))
        generateSequence(submit as View?) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val saved = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && "Terms saved." in AppStart.dialogText() } }
        assertNotNull("not saved (${AppStart.dialogText()})", saved)
    }

    private fun findList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    private fun findText(view: View?, text: String): TextView? = when {
        view == null || view.visibility != View.VISIBLE -> null
        view is TextView && view.text?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
