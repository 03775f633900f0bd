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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import backend.BackendServer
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
        // Once its own list ends, the sheet asks the other platform for more: none come, so nothing is listed again.
        AppStart.waitFor(2_000) { null }
        val rows = map.childFragmentManager.fragments.filterIsInstance<PropertyListBottomSheetDialogFragment>().first().view?.findViewById<RecyclerView>(R.id.rv_property)
        rows!!.scrollToPosition(rows.adapter!!.itemCount - 1)
        AppStart.waitFor(500) { null }
        assertTrue(AppStart.texts(rows).toString(), AppStart.texts(rows).none { it.startsWith("Found ") })

        // A row opens the listing's detail.
        val listing = forSale.first()
        val title = views(map.view).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == listing["title"].asString }
        var row: View = title
        while (row.parent !is RecyclerView) row = row.parent as View
        row.findViewById<View>(R.id.ll_property_content)!!.performClick()
        val detail = AppStart.waitFor {
            allFragments(activity.supportFragmentManager).filterIsInstance<PropertyDetailViewController>().firstOrNull { it.isResumed }
                ?.takeIf { d -> AppStart.texts(d.view).any { listing["title"].asString in it } }
        }
        assertNotNull("the listing's detail page was not opened", detail)
    }

    /** Opens estate [estateId]'s page from the start and its map by the address row; the map's list sheet. */
    private fun openEstateSheet(estateId: String, started: () -> Unit = {}): Pair<PropertyMapSearchViewController, PropertyListBottomSheetDialogFragment> {
        val activity = AppStart.launch().get()
        started()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val estate = data("estates.json").first { it["id"].asString == estateId }
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page/detail/$estateId")
        val address = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<EstateDetailViewController>().firstOrNull()
                ?.let { views(it.view).filterIsInstance<TextView>().firstOrNull { t -> t.isShown && t.text.contains(estate["address"].asString) } }
        }
        assertNotNull("the estate page's address row was not shown", address)
        address!!.performClick()
        val map = AppStart.waitFor { findMap(activity) }
        assertNotNull("the map search was not opened", map)
        val sheet = AppStart.waitFor { map!!.childFragmentManager.fragments.filterIsInstance<PropertyListBottomSheetDialogFragment>().firstOrNull { it.view != null } }
        assertNotNull("the estate's list sheet was not shown", sheet)
        return map!! to sheet!!
    }

    @Test
    fun theSheetsNearbyPlacesListNearestFirstAndThoseWithoutADistanceLast() {
        val (_, sheet) = openEstateSheet("3")
        // The nearby tab, then its MTR entry.
        val tab = AppStart.waitFor { views(sheet.view).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == "Nearby facilities" } }
        assertNotNull("the sheet's nearby tab is missing", tab)
        tab!!.performClick()
        val menu = sheet.requireView().findViewById<RecyclerView>(R.id.rv_horizontal_menu_item)!!
        val mtr = AppStart.waitFor { views(menu).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == "MTR" } }
        assertNotNull("the nearby menu has no MTR entry: ${AppStart.texts(menu)}", mtr)
        var item: View = mtr!!
        while (item.parent !== menu) item = item.parent as View
        // once the sheet has its nearby places (asked for when its menu was built)
        val loaded = PropertyListBottomSheetDialogFragment::class.java.getDeclaredField("propertiesByKey").apply { isAccessible = true }
        assertNotNull("the nearby places did not load", AppStart.waitFor { (loaded.get(sheet) as Map<*, *>).takeIf { it.isNotEmpty() } })
        item.performClick()
        // Estate 3's stations by distance (Wan Chai 178 m, Causeway Bay 1.0 km, Central 1.8 km), then
        // the one without a map point.
        val expected = listOf("Wan Chai Station", "Causeway Bay Station", "Central Station", "Exhibition Centre Station")
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_horizontal_item_list)!!
        val names = AppStart.waitFor { AppStart.texts(list).filter { it in expected }.takeIf { it.size == expected.size } }
        assertEquals("nearby rows ${AppStart.texts(list)}", expected, names)
    }

    @Test
    @Config(qualifiers = "h400dp")
    fun scrollingTheSheetsListLoadsItsNextPage() {
        // Three listings a page: the estate's others come with the next pages as the list is scrolled.
        val listings = data("properties.json").filter { it["estate_id"].asString == "8" && it["buyRent"].asString == "buy" }
            .map { it["title"].asString }
        val (_, sheet) = openEstateSheet("8") { BackendServer.pageSize(3) }
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_property)!!
        val seen = mutableSetOf<String>()
        assertNotNull("the first page was not listed", AppStart.waitFor { seen.addAll(AppStart.texts(list).filter { it in listings }); seen.takeIf { it.isNotEmpty() } })
        val all = AppStart.waitFor {
            list.scrollBy(0, 100)
            seen.addAll(AppStart.texts(list).filter { it in listings })
            seen.takeIf { it.size == listings.size }
        }
        assertEquals("the list after scrolling", listings.toSet(), all)
    }

    /** The map's "Location" menu, opened by a /map link, lists the districts with listings for sale. */
    @Test
    fun theMapsLocationMenuListsTheDistricts() {
        val activity = AppStart.launch().get()
        AppStart.waitFor { AppStart.home(activity) }!!.navigationDelegate.openUrl("https://www.primary.example/en/map")
        val map = AppStart.waitFor { findMap(activity)?.view?.takeIf { it.findViewById<View>(R.id.main_menu_loc)?.isShown == true } }
        assertNotNull("the map with its menu was not shown", map)
        val districts = data("properties.json").filter { it["buyRent"].asString == "buy" }.map { it["district"].asString }.toSet()
        val pop = map!!.findViewById<View>(R.id.fl_menu_pop_up)
        // Tapped until the menu opens (its districts come with the map's first answer).
        val shown = AppStart.waitFor {
            if (AppStart.texts(pop).isEmpty()) map.findViewById<View>(R.id.main_menu_loc).performClick()
            AppStart.texts(pop).takeIf { pop.isShown && it.containsAll(districts) }
        }
        assertNotNull("the location menu lists ${AppStart.texts(pop)}, not $districts", shown)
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
