package com.torsavio.hse28_2.Main

import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import com.torsavio.hse28_2.property.controller.PropertyViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.InputStreamReader

/** A popular district's "Search" on the home screen (its link carries the district's name, space and all) opens the property search of that district. */
@RunWith(RobolectricTestRunner::class)
class HomeDistrictSearchTest {

    @Test
    fun aDistrictsSearchButtonOpensThePropertySearch() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val districts = home!!.requireView().findViewById<ViewGroup>(R.id.ll_home_districts)
        val row = (0 until districts.childCount).map { districts.getChildAt(it) as ViewGroup }
            .first { (it.getChildAt(0) as TextView).text.startsWith("Causeway Bay") }
        row.getChildAt(1).performClick()

        val search = AppStart.waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is PropertyViewController && it.isResumed } as PropertyViewController? }
        assertNotNull("the district's search was not opened", search)
        assertNull("a web page was opened instead", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())

        // The rows shown are the district's listings only.
        val listings = InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        val shown = AppStart.waitFor { AppStart.texts(search!!.listFragment.recyclerView).let { t -> listings.filter { it["title"].asString in t } }.takeIf { it.isNotEmpty() } }
        assertNotNull("no listing shown", shown)
        assertTrue("rows of other districts shown: ${shown!!.map { it["district"] }}", shown.all { it["district"].asString == "Causeway Bay" })
    }
}
