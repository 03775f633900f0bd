package com.torsavio.hse28_2.propertymapsearch

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController
import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyListBottomSheetDialogFragment
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class PropertyMapSearchTest {

    private fun data(name: String) = InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8)
        .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }

    private fun views(v: View?): List<View> = when (v) {
        null -> emptyList()
        is ViewGroup -> listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) }
        else -> listOf(v)
    }

    @Test
    fun estatesMapButtonOpensTheMapWithTheEstatesListingsAndARowOpensTheListing() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        // An estate with listings for sale, as the estate page's address row opens its map for.
        val listings = data("properties.json")
        val estate = data("estates.json").first { e -> listings.any { it["estate_id"].asString == e["id"].asString && it["buyRent"].asString == "buy" } }
        val forSale = listings.filter { it["estate_id"].asString == estate["id"].asString && it["buyRent"].asString == "buy" }
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page/detail/${estate["id"].asString}")
        val address = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<EstateDetailViewController>().firstOrNull()
                ?.let { views(it.view).filterIsInstance<TextView>().firstOrNull { t -> t.isShown && t.text.contains(estate["address"].asString) } }
        }
        assertNotNull("the estate page's address row was not shown", address)
        address!!.performClick()

        val map = AppStart.waitFor { findMap(activity) }
        assertNotNull("the map search was not opened", map)
        val sheetTexts = AppStart.waitFor {
            map!!.childFragmentManager.fragments.filterIsInstance<PropertyListBottomSheetDialogFragment>().firstOrNull()
                ?.let { AppStart.texts(it.view) }?.takeIf { t -> forSale.all { l -> t.any { l["title"].asString in it } } }
        }
        assertNotNull("the estate's listings for sale missing in ${AppStart.texts(map!!.view)}", sheetTexts)

        // A row opens the listing's detail.
        val listing = forSale.first()
        val title = views(map.view).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == listing["title"].asString }
        var row: View = title
        while (row.parent !is RecyclerView) row = row.parent as View
        row.findViewById<View>(R.id.ll_property_content).performClick()
        val detail = AppStart.waitFor {
            allFragments(activity.supportFragmentManager).filterIsInstance<PropertyDetailViewController>().firstOrNull { it.isResumed }
                ?.takeIf { d -> AppStart.texts(d.view).any { listing["title"].asString in it } }
        }
        assertNotNull("the listing's detail page was not opened", detail)
    }

    private fun allFragments(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
        fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    private fun findMap(activity: androidx.fragment.app.FragmentActivity): PropertyMapSearchViewController? {
        fun walk(fm: androidx.fragment.app.FragmentManager): PropertyMapSearchViewController? {
            for (f in fm.fragments) {
                if (f is PropertyMapSearchViewController && f.isResumed) return f
                walk(f.childFragmentManager)?.let { return it }
            }
            return null
        }
        return walk(activity.supportFragmentManager)
    }
}
