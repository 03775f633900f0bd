package com.torsavio.hse28_2.member.listingAuthorization

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.listingAuthorization.controller.EnquirySignViewController
import com.torsavio.hse28_2.member.startLoggedIn
import com.torsavio.hse28_2.propertyagreement.controller.AgreementSignFormViewController
import hk.com.squarefoot.app.R
import org.robolectric.shadows.ShadowDialog
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class EnquirySignTest {
    private val records: List<JsonObject> =
        InputStreamReader(javaClass.getResourceAsStream("/backend/enquiry_signs.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }

    private fun shown(activity: SquarefootMainActivity) =
        AppStart.texts(activity.supportFragmentManager.fragments.filterIsInstance<EnquirySignViewController>().firstOrNull()?.view)

    @Test
    fun myListShowsTheMembersOwnListingAuthorisations() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)

        home!!.navigationDelegate.openUrl("https://www.primary.example/en/property_agreement/enquiry_sign_mylisting")
        val (mine, others) = records.partition { it["landlord"].asString == "1001" || it["agent"].asString == "1001" }
        val texts = AppStart.waitFor { shown(activity).takeIf { t -> mine.all { a -> t.any { a["id"].asString in it } } } }
        assertNotNull("listing authorisations missing in ${shown(activity)}", texts)
        assertTrue("Central Crest, Causeway Bay" in texts!!)
        assertTrue("others' shown in $texts", others.none { a -> texts.any { a["id"].asString in it } })
    }

    @Test
    fun signingLinkOpensTheOneAuthorisationForItsParty() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val record = records.first { it["id"].asString == "6003" }
        val token = record["tokens"].asJsonObject["LANDLORD"].asString

        home!!.navigationDelegate.openUrl(signingLink(6003, token))
        val texts = AppStart.waitFor { shown(activity).takeIf { t -> t.any { "6003" in it } && t.any { "Garden Rise" in it } } }
        assertNotNull("the linked authorisation is missing in ${shown(activity)}", texts)
        // The link is the landlord's: the title names the party, and of the signatures only the landlord's is offered.
        assertTrue(texts!!.toString(), texts.any { it.contains(activity.getString(hk.com.squarefoot.app.R.string.agreement_landlord)) && it.contains("[") })
        assertTrue(texts.toString(), texts.none { it == activity.getString(hk.com.squarefoot.app.R.string.agreement_sign, activity.getString(hk.com.squarefoot.app.R.string.agreement_agent)) })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pad draws the signature's pixels
    fun thePartyOfASigningLinkSignsAndTheStatusFollows() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val token = records.first { it["id"].asString == "6003" }["tokens"].asJsonObject["LANDLORD"].asString
        home!!.navigationDelegate.openUrl(signingLink(6003, token))
        val signLabel = activity.getString(R.string.agreement_sign, activity.getString(R.string.agreement_landlord))
        val button = AppStart.waitFor { findText(activity.window.decorView, signLabel)?.parent as? View }
        assertNotNull("no landlord signature button in ${shown(activity)}", button)
        button!!.performClick()

        // The sign form names the landlord's contact; a signature is drawn on the pad and sent.
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgreementSignFormViewController>()
                .firstOrNull { f -> f.view?.findViewById<TextView>(R.id.tv_name)?.text?.contains("Jo Wong") == true }
        }
        assertNotNull("the sign form did not name the landlord (${AppStart.dialogText()})", form)
        val pad = form!!.requireView().findViewById<View>(R.id.drawing_view)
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

        // Back on the link's page, the row says who has still to sign and the landlord's button is off.
        val texts = AppStart.waitFor { shown(activity).takeIf { t -> "Waiting for the agent's signature" in t } }
        assertNotNull("status not updated: ${shown(activity)}", texts)
        assertTrue(findText(activity.window.decorView, signLabel)?.let { (it.parent as View).isEnabled } == false)
    }

    /** A party's signing link as the site sends it, on the site's primary name (the app itself talks to another of its names). */
    private fun signingLink(id: Int, token: String) =
        "https://www.primary.example/en/property_agreement/enquiry_sign_token_sign_view?agreement_id=$id&token=$token"

    private fun findText(view: View?, text: String): TextView? = when {
        view == null || view.visibility != View.VISIBLE -> null
        view is TextView && view.text?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
