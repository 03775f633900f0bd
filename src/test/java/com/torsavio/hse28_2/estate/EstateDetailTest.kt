package com.torsavio.hse28_2.estate

import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EstateDetailTest {

    @Test
    fun estateLinkOpensTheEstatesDetailPage() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val estate = InputStreamReader(javaClass.getResourceAsStream("/backend/estates.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.last()
        // An estate's link (as a push or a shared link gives it): url_check answers estate / detail.
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page/detail/${estate["id"].asString}")
        val shown = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<EstateDetailViewController>().firstOrNull()
                ?.let { AppStart.texts(it.view) }?.takeIf { t -> t.any { estate["name"].asString in it } && t.any { estate["developer"].asString in it } }
        }
        assertNotNull("estate page of \"${estate["name"].asString}\" with its facts table not shown", shown)
    }
}
