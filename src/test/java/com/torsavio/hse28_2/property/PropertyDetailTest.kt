package com.torsavio.hse28_2.property

import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import java.io.InputStreamReader
import java.text.NumberFormat
import java.util.Locale
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PropertyDetailTest {

    @Test
    fun detailLinkOpensTheListingsDetailPage() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val listing = InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.last { it["buyRent"].asString == "rent" }
        // A listing's link (as a push or a shared link gives it): url_check answers property / detail.
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/property/detail/${listing["id"].asString}")
        val price = NumberFormat.getNumberInstance(Locale.US).format(listing["price"].asLong)
        val shown = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>().firstOrNull()
                ?.let { AppStart.texts(it.view) }?.takeIf { t -> listing["title"].asString in t && t.any { price in it } }
        }
        assertNotNull("detail page with \"${listing["title"].asString}\" at $price not shown", shown)
    }
}
