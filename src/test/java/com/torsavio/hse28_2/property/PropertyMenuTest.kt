package com.torsavio.hse28_2.property

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.controller.SearchHistory.SearchHistoryFragment
import com.torsavio.hse28_2.property.controller.PropertyViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The property search's filter bar (PropertyMenuViewController): a district narrows the list and the toolbar's reset widens it again; the sort menu orders it. */
@RunWith(RobolectricTestRunner::class)
class PropertyMenuTest {

    private fun views(v: View?): List<View> =
        if (v is ViewGroup) listOf<View>(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v)

    /** The titles the list shows, read while scrolling down through it, once they are [want]'s titles and no other of [all]. */
    private fun listShows(search: PropertyViewController, want: List<JsonObject>, all: List<JsonObject>): Set<String>? {
        val seen = mutableSetOf<String>()
        val others = (all - want.toSet()).map { it["title"].asString }
        return AppStart.waitFor {
            seen += AppStart.texts(search.listFragment.view)
            search.listFragment.recyclerView?.scrollBy(0, 300)
            // Rows of the earlier search still showing: read the list again from its top.
            if (others.any { it in seen }) null.also { seen.clear(); search.listFragment.recyclerView?.scrollToPosition(0) }
            else seen.takeIf { t -> want.all { it["title"].asString in t } }
        }
    }

    private val all = InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8)
        .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
    private val buy = all.filter { it["buyRent"].asString == "buy" && it["maintype"].asString == "residential" }

    /** The app at home, then its buy/rent row -> "buy" -> "residential", as a user taps them; the search once it lists them. */
    private fun openBuySearch(): PropertyViewController {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.requireView().findViewById<View>(R.id.ll_home_buy_rent).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_buy).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_buy).performClick()
        val search = AppStart.waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is PropertyViewController && it.isResumed } as PropertyViewController? }
        assertNotNull("the property search was not opened", search)
        assertNotNull(listShows(search!!, buy, all))
        return search
    }

    /** The shown text view of the open pop-up that reads [text]. */
    private fun choice(search: PropertyViewController, text: (String) -> Boolean) = AppStart.waitFor {
        views(search.view).firstOrNull { it is TextView && it.isShown && text(it.text.toString()) } as TextView?
    }

    @Test
    fun aDistrictNarrowsTheBuySearchAndResetBringsEveryListingBack() {
        val search = openBuySearch()
        // The filter bar's district menu: its choices count the buy listings of each district.
        val district = AppStart.waitFor {
            views(search.menuFragment.view).firstOrNull { it.id == R.id.tv_menu_item_layout && "District" in AppStart.texts(it) }
        }
        assertNotNull("no district menu in ${AppStart.texts(search.menuFragment.view)}", district)
        district!!.performClick()
        val mongKok = buy.filter { it["district"].asString == "Mong Kok" }
        val choice = choice(search) { it.startsWith("Mong Kok (") }
        assertNotNull("no Mong Kok choice in ${AppStart.texts(search.view)}", choice)
        assertEquals("Mong Kok (${mongKok.size})", choice!!.text.toString())
        choice.performClick()
        // Only the buy search's residential listings in Mong Kok are left, and the menu names the district.
        assertNotNull(listShows(search, mongKok, all))
        assertEquals(true, AppStart.texts(district).any { it.startsWith("Mong Kok") })

        // The toolbar's reset, once confirmed, clears the district: every listing is back.
        search.requireView().findViewById<View>(R.id.iv_tool_bar_reset).performClick()
        AppStart.waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } }!!
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertNotNull(listShows(search, buy, all))
        assertEquals(listOf("District"), AppStart.texts(district).filter { it == "District" || it.startsWith("Mong Kok") })
    }

    @Test
    fun theSortMenuOrdersTheListingsByPrice() {
        val search = openBuySearch()
        search.requireView().findViewById<View>(R.id.btnSort).performClick()
        val choice = choice(search) { it == "Price: low to high" }
        assertNotNull("no price order in ${AppStart.texts(search.view)}", choice)
        choice!!.performClick()
        // The rows, read down the list, come cheapest first.
        val order = buy.sortedBy { it["price"].asLong }.map { it["title"].asString }
        val seen = LinkedHashSet<String>()
        assertNotNull("not in price order: $seen", AppStart.waitFor {
            seen += AppStart.texts(search.listFragment.view).filter { it in order }
            search.listFragment.recyclerView?.scrollBy(0, 300)
            if (seen.toList() != order.take(seen.size)) { seen.clear(); search.listFragment.recyclerView?.scrollToPosition(0); null }
            else seen.takeIf { it.size == order.size }
        })
    }

    @Test
    fun anOfficeBuySearchSharedFromTheKeywordBoxLinksToTheBuyPage() {
        val activity = AppStart.launch().get()
        AppStart.waitFor { AppStart.home(activity) }!!.requireView().findViewById<View>(R.id.ll_home_buy_rent).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_buy).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_rent).performClick()
        val search = AppStart.waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is PropertyViewController && it.isResumed } as PropertyViewController? }!!
        fun keywordBox() = AppStart.waitFor { search.parentFragmentManager.fragments.filterIsInstance<SearchHistoryFragment>().firstOrNull { it.isResumed && it.searchEditText != null } }!!
        // A keyword search of offices to buy is kept in the box's history, where its Share sends a link to the buy page.
        search.searchBar!!.performClick()
        AppStart.waitFor(2_000) { null }
        keywordBox().searchEditText!!.apply { requestFocus(); setText("Central"); onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) }
        AppStart.waitFor { search.takeIf { it.isResumed && it.parentFragmentManager.fragments.none { f -> f is SearchHistoryFragment && f.isResumed } } }
        AppStart.waitFor(2_000) { null }
        search.searchBar!!.performClick()
        val share = AppStart.waitFor { views(keywordBox().view).firstOrNull { it.id == R.id.fl_right_icon && it.isShown } }
        assertNotNull("no shared search in ${AppStart.texts(keywordBox().view)}", share)
        share!!.performClick()
        val sent = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity?.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)
        assertEquals("https://www.property-site.example/en/buy?", sent?.getStringExtra(android.content.Intent.EXTRA_TEXT)?.substringBefore("form_data"))
    }

    @Test
    fun theKeywordBoxClosesBackToTheSearch() {
        val search = openBuySearch()
        fun keywordBox() = search.parentFragmentManager.fragments.filterIsInstance<SearchHistoryFragment>().firstOrNull { it.isResumed && it.searchEditText != null }
        // Back, or its Cancel, closes the keyword box only: the search stays.
        for (close in listOf<(SearchHistoryFragment) -> Unit>({ search.requireActivity().onBackPressedDispatcher.onBackPressed() },
                { it.requireView().findViewById<View>(R.id.btn_cancel).performClick() })) {
            search.requireView().findViewById<View>(R.id.tool_bar_search).performClick()
            val box = AppStart.waitFor { keywordBox() }
            assertNotNull("the keyword box did not open", box)
            AppStart.waitFor(500) { null }
            close(box!!)
            assertNotNull("the search closed with its keyword box", AppStart.waitFor { search.takeIf { keywordBox() == null && it.isResumed } })
        }
    }
}
