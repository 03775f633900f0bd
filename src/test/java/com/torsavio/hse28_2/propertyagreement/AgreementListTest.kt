package com.torsavio.hse28_2.propertyagreement

import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.member.startLoggedIn
import com.torsavio.hse28_2.propertyagreement.controller.AgreementListFragment
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall screen, so that the list lays out every row at once.
@Config(qualifiers = "h1200dp")
class AgreementListTest {

    @Test
    fun agreementsLinkListsTheMembersOwnAgreements() {
        val activity = AppStart.launch().get()
        // Alex Chan logs in (the list is a member's own).
        val home = startLoggedIn(activity)

        // The agreements link: url_check answers property_agreement / property_agreement_mylisting.
        home.navigationDelegate.openUrl("https://www.primary.example/en/property_agreement/property_agreement_mylisting")
        val agreements = InputStreamReader(javaClass.getResourceAsStream("/backend/agreements.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        val (mine, others) = agreements.partition { it["landlord"].asString == "1001" || it["tenant"].asString == "1001" }
        val list = { activity.supportFragmentManager.fragments.filterIsInstance<AgreementListFragment>().firstOrNull() }
        val shown = AppStart.waitFor {
            AppStart.texts(list()?.view).takeIf { t -> mine.all { a -> a["id"].asString in t && a["start"].asString in t } }
        }
        assertNotNull("agreements missing in ${AppStart.texts(list()?.view)}", shown)
        assertTrue("Pine Villa, Tuen Mun" in shown!!)
        assertTrue("others' agreements shown in $shown", others.none { a -> shown.any { a["id"].asString in it } })
    }
}
