package com.torsavio.hse28_2.member.listingAuthorization

import app.login.LoginStatus
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.Model.MemberLoginDataModel
import com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate
import com.torsavio.hse28_2.member.listingAuthorization.controller.EnquirySignViewController
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        var login: String? = null
        MemberLoginDataModel(activity).apply {
            delegate = object : MemberLoginDataModelDelegate {
                override fun didLogin(msg: String?, result: String?) { login = result }
                override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}
                override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { login = errorMsg }
            }
        }.login("alex@mail.example", "alex2026", "", false)
        assertEquals("1", AppStart.waitFor { login })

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

        home!!.navigationDelegate.openUrl("https://www.primary.example/en/property_agreement/enquiry_sign_token_sign_view?agreement_id=6003&token=$token")
        val texts = AppStart.waitFor { shown(activity).takeIf { t -> t.any { "6003" in it } && t.any { "Garden Rise" in it } } }
        assertNotNull("the linked authorisation is missing in ${shown(activity)}", texts)
        // The link is the landlord's: the title names the party, and of the signatures only the landlord's is offered.
        assertTrue(texts!!.toString(), texts.any { it.contains(activity.getString(hk.com.squarefoot.app.R.string.agreement_landlord)) && it.contains("[") })
        assertTrue(texts.toString(), texts.none { it == activity.getString(hk.com.squarefoot.app.R.string.agreement_sign, activity.getString(hk.com.squarefoot.app.R.string.agreement_agent)) })
    }
}
