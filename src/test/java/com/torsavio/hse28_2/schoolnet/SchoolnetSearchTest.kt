package com.torsavio.hse28_2.schoolnet

import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.schoolnet.controller.SchoolnetFragment
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SchoolnetSearchTest {

    @Test
    fun schoolnetLinkOpensTheSchoolListWithTheReplacementsSchools() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        // An app link to the school nets: url_check answers with the schoolnet target, the registry opens the search screen.
        home!!.navigationDelegate.openUrl("https://www.primary.example/tc/schoolnet")
        // The replacement lists its schools by name; the screen shows the first rows that fit.
        val schools = InputStreamReader(javaClass.getResourceAsStream("/backend/schools.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject["name"].asString }.sorted()
        val shown = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<SchoolnetFragment>().firstOrNull()?.listViewModel?.view
                ?.let { AppStart.texts(it) }?.let { t -> schools.filter { it in t } }?.takeIf { it.size >= 2 && it == schools.take(it.size) }
        }
        assertNotNull("rows of the schools $schools (by name) not shown", shown)
    }
}
