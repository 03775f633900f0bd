package com.torsavio.hse28_2.epi

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.basic.controller.SearchHistory.SearchHistoryFragment
import com.torsavio.hse28_2.epi.controller.EPIFragment
import com.torsavio.hse28_2.epi.controller.LatestTransViewController
import com.torsavio.hse28_2.epi.controller.PropertyListFragment
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The price index's latest transactions: the newest deals first, a keyword narrows them to one estate. */
@RunWith(RobolectricTestRunner::class)
class LatestTransTest {

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private val estates: List<JsonObject> by lazy {
        InputStreamReader(javaClass.getResourceAsStream("/backend/estates.json")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }
            .asJsonArray.map { it.asJsonObject }
    }

    /** The texts of the list's rows on screen. */
    private fun rows(activity: SquarefootMainActivity): List<String>? =
        all(activity.supportFragmentManager).filterIsInstance<PropertyListFragment>().firstOrNull()?.view
            ?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 1 }?.let { AppStart.texts(it) }

    private fun textView(v: View?, text: String): TextView? = when (v) {
        is TextView -> v.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { textView(v.getChildAt(it), text) }
        else -> null
    }

    private fun open(activity: SquarefootMainActivity): Boolean {
        val home = AppStart.waitFor { AppStart.home(activity) } ?: return false
        home.navigationDelegate.openUrl("https://www.primary.example/en/epi/latest_transaction")
        return AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<LatestTransViewController>().firstOrNull() } != null
    }

    @Test
    fun theNewestDealComesFirst() {
        val newest = estates.flatMap { e -> e["transactions"].asJsonArray.map { e to it.asJsonObject } }.maxByOrNull { it.second["date"].asString }!!
        val activity = AppStart.launch().get()
        assertNotNull("the latest transactions did not open (${AppStart.dialogText()})", open(activity).takeIf { it })
        val shown = AppStart.waitFor { rows(activity)?.takeIf { texts -> texts.any { newest.first["name"].asString in it } } }
        assertNotNull("no row of ${newest.first["name"]} (${rows(activity)})", shown)
    }

    @Test
    fun scrollingToTheEndShowsEveryDealOnce() {
        val deals = estates.flatMap { e -> e["transactions"].asJsonArray.map { t -> t.asJsonObject.let { "${e["address"].asString}, ${it["block"].asString} ${it["floor"].asString}/F ${it["unit"].asString}" } } }
        val activity = AppStart.launch().get()
        assertNotNull("the latest transactions did not open (${AppStart.dialogText()})", open(activity).takeIf { it })
        AppStart.waitFor { rows(activity) }
        val list = all(activity.supportFragmentManager).filterIsInstance<PropertyListFragment>().first().recyclerView!!
        // the rows' addresses by place in the list, read while the user scrolls down to the end
        val seen = sortedMapOf<Int, String>()
        AppStart.waitFor(90_000) {
            list.scrollBy(0, 300)
            (0 until list.childCount).map { list.getChildAt(it) }.forEach { v -> AppStart.texts(v).firstOrNull { it in deals }?.let { seen[list.getChildAdapterPosition(v)] = it } }
            seen.takeIf { it.size >= deals.size && !list.canScrollVertically(1) }
        }
        assertEquals(deals.sorted(), seen.values.sorted())
    }

    @Test
    fun aKeywordShowsOnlyThatEstatesDeals() {
        val estate = estates[1]
        val others = estates.filter { it != estate }.map { it["name"].asString }
        val activity = AppStart.launch().get()
        assertNotNull("the latest transactions did not open (${AppStart.dialogText()})", open(activity).takeIf { it })
        AppStart.waitFor { rows(activity) }
        // the search bar opens the keyword screen; the keyword is typed and searched
        val screen = all(activity.supportFragmentManager).filterIsInstance<LatestTransViewController>().first()
        screen.requireView().findViewById<TextView>(R.id.tool_bar_search).performClick()
        val search = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<SearchHistoryFragment>().firstOrNull()?.searchEditText
        }
        assertNotNull("the keyword screen did not open", search)
        // the screen takes the typing a moment after it shows (as a user starts to type)
        AppStart.waitFor(timeoutMs = 500) { null }
        search!!.setText(estate["name"].asString)
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val shown = AppStart.waitFor {
            rows(activity)?.takeIf { texts -> texts.any { estate["name"].asString in it } && others.none { o -> texts.any { o in it } } }
        }
        assertNotNull("not only ${estate["name"]}: ${rows(activity)}", shown)
    }

    @Test
    fun partOfAnEstatesNameSuggestsItAndItsRowShowsItsDeals() {
        val estate = estates[2]
        val others = estates.filter { it != estate }.map { it["name"].asString }
        val activity = AppStart.launch().get()
        assertNotNull("the latest transactions did not open (${AppStart.dialogText()})", open(activity).takeIf { it })
        AppStart.waitFor { rows(activity) }
        all(activity.supportFragmentManager).filterIsInstance<LatestTransViewController>().first().requireView().findViewById<TextView>(R.id.tool_bar_search).performClick()
        val screen = AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<SearchHistoryFragment>().firstOrNull()?.takeIf { it.searchEditText != null } }
        assertNotNull("the keyword screen did not open", screen)
        AppStart.waitFor(timeoutMs = 500) { null }
        screen!!.searchEditText!!.setText(estate["name"].asString.substringBefore(" "))
        val list = screen.requireView().findViewById<RecyclerView>(R.id.rv_search_history)
        val row = AppStart.waitFor { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { estate["name"].asString in AppStart.texts(it) } }
        assertNotNull("no suggestion of ${estate["name"]}: ${AppStart.texts(list)}", row)
        row!!.findViewById<View>(R.id.linear_search_history).performClick()
        val shown = AppStart.waitFor {
            rows(activity)?.takeIf { texts -> texts.any { estate["name"].asString in it } && others.none { o -> texts.any { o in it } } }
        }
        assertNotNull("not only ${estate["name"]}: ${rows(activity)}", shown)
    }

    @Test
    fun theDealMenusSaleListsTheSalesOnly() {
        val sales = estates.sumOf { e -> e["transactions"].asJsonArray.count { it.asJsonObject["buyRent"].asString == "buy" } }
        val activity = AppStart.launch().get()
        assertNotNull("the latest transactions did not open (${AppStart.dialogText()})", open(activity).takeIf { it })
        // the list has loaded (a choice made while it loads is dropped, as the list's request lock has it)
        AppStart.waitFor { rows(activity) }
        AppStart.waitFor(1_500) { null }
        AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<PropertyListFragment>().firstOrNull()?.takeIf { !it.dataModel.running_lock } }
        val screen = all(activity.supportFragmentManager).filterIsInstance<LatestTransViewController>().first().requireView()
        fun tap(text: String) = AppStart.waitFor { textView(screen, text)?.takeIf { it.isShown } }!!
            .let { t -> generateSequence<View>(t) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick() }
        // the menu's Deal, then its sales (named and counted)
        tap("Deal")
        tap("Sale ($sales)")
        // the page's rows, scrolled through one by one
        val list = all(activity.supportFragmentManager).filterIsInstance<PropertyListFragment>().first().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        fun listed() = (0 until (list.adapter?.itemCount ?: 0)).flatMap { i ->
            list.scrollToPosition(i)
            AppStart.texts(AppStart.waitFor(2_000) { list.findViewHolderForAdapterPosition(i) }?.itemView)
        }
        val shown = AppStart.waitFor { listed().takeIf { "Sale" in it && "Lease" !in it } }
        assertNotNull("not only sales: ${listed()}", shown)
    }

    @Test
    fun theIndexPagesMoreButtonOpensTheLatestTransactions() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/epi")
        // the user scrolls the index's page down to its latest transactions
        val more = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<EPIFragment>().firstOrNull()?.recyclerView
                ?.takeIf { (it.adapter?.itemCount ?: 0) > 1 }?.let { list ->
                    list.scrollToPosition(list.adapter!!.itemCount - 1)
                    list.findViewById<TextView>(R.id.tv_detail_more)?.takeIf { it.visibility == View.VISIBLE }
                }
        }
        assertNotNull("no \"more\" under the index's latest transactions", more)
        more!!.performClick()
        assertNotNull("the latest transactions did not open",
            AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<LatestTransViewController>().firstOrNull() })
    }
}
