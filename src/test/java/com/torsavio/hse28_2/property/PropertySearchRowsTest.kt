package com.torsavio.hse28_2.property

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.controller.PropertyViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The property search's rows: a card opens its listing, and the reset row at the end of a search clears it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h8000dp")
class PropertySearchRowsTest {

    @Test
    fun aCardOpensItsListingAndTheResetRowClearsTheKeyword() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val rent = InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.filter { it["buyRent"].asString == "rent" }
        // The rent search's link (url_check answers property / search with buyRent rent).
        home!!.navigationDelegate.openUrl(AppConfig.getConfig().optJSONObject("property")!!.optJSONObject("apiUrls")!!
            .optString("search").substringBefore("property/search") + "property/rent")
        val search = AppStart.waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is PropertyViewController && it.isResumed } as PropertyViewController? }
        assertNotNull("the property search was not opened", search)
        val rows = { search!!.listFragment.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        assertNotNull(AppStart.waitFor { AppStart.texts(rows()).takeIf { t -> rent.all { it["title"].asString in t } } })

        // The search bar's keyword (as the keyword screen hands it back): only the matching listing is left.
        search!!.didEnterKeywordsCriteria("Lotus")
        val lotus = rent.filter { "Lotus" in it.toString() }
        assertNotNull(AppStart.waitFor { AppStart.texts(rows()).takeIf { t -> lotus.all { it["title"].asString in t } && rent.none { r -> r !in lotus && r["title"].asString in t } } })

        // The card opens the listing's detail page.
        val first = AppStart.waitFor { rows()?.getChildAt(0)?.findViewById<View>(R.id.ll_property_content) }
        first!!.performClick()
        val detail = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>().firstOrNull()
                ?.takeIf { lotus[0]["title"].asString in AppStart.texts(it.view) }
        }
        assertNotNull("the listing's page was not opened", detail)
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull(AppStart.waitFor { search.takeIf { it.isResumed } })

        // The last row resets the search: the keyword goes and every rent listing is back.
        val reset = AppStart.waitFor { rows()?.let { r -> (0 until r.childCount).map { r.getChildAt(it) }.firstOrNull { activity.getString(R.string.list_row_reset) in AppStart.texts(it) } } }
        assertNotNull("no reset row in ${AppStart.texts(rows())}", reset)
        reset!!.performClick()
        assertNotNull(AppStart.waitFor { AppStart.texts(rows()).takeIf { t -> rent.all { it["title"].asString in t } } })
        assertEquals(null, search.listFragment.getSearchKeyword())
    }
}
