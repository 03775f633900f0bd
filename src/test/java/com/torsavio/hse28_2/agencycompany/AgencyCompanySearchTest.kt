package com.torsavio.hse28_2.agencycompany

import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.agencycompany.controller.AgencyCompanyFragment
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgencyCompanySearchTest {

    @Test
    fun agencyLinkOpensTheCompanyListWithTheReplacementsAgents() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        // An app link to the agency search: url_check answers with the agentcompany_search target.
        home!!.navigationDelegate.openUrl("https://www.primary.example/tc/agentcompany_search")
        val agents = InputStreamReader(javaClass.getResourceAsStream("/backend/members.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.filter { it["is_agent"].asBoolean }
        val shown = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgencyCompanyFragment>().firstOrNull()?.listFragment?.view
                ?.let { AppStart.texts(it) }?.takeIf { t -> agents.all { a -> a["name"].asString in t } }
        }
        assertNotNull("agency list with ${agents.map { it["name"] }} not shown", shown)
        // The rows' icons (community-material tokens such as {cmd_email}) are drawn, not shown as text.
        assertTrue("icon tokens shown as text: $shown", shown!!.none { "{cmd_" in it })
    }
}
