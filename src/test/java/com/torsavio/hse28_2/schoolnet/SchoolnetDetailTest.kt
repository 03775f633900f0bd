package com.torsavio.hse28_2.schoolnet

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28.schoolnet.adapter.SchoolnetDetailAdapter.TAG
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.schoolnet.controller.SchoolnetDetailFragment
import com.torsavio.hse28_2.schoolnet.controller.SchoolnetFragment
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A school's page: its district's estates and listings open their own pages; an estate's deal history opens its deals. */
@RunWith(RobolectricTestRunner::class)
class SchoolnetDetailTest {

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private fun data(name: String): JsonElement =
        InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }

    private fun top(v: View): Int = IntArray(2).also { v.getLocationInWindow(it) }[1]

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The school's page opened through its link (or by a tap on its row in the school nets list), scrolled to the row of [tag]. */
    private fun schoolRow(activity: SquarefootMainActivity, school: JsonObject, tag: TAG, fromList: Boolean = false): View? {
        val home = AppStart.waitFor { AppStart.home(activity) } ?: return null
        if (fromList) {
            home.navigationDelegate.openUrl("https://www.primary.example/en/schoolnet")
            val name = AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<SchoolnetFragment>().firstOrNull()?.view?.let { views(it) }?.firstOrNull { it is TextView && it.text.toString() == school["name"].asString } } ?: return null
            generateSequence(name) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        } else home.navigationDelegate.openUrl("https://www.primary.example/en/schoolnet/detail/${school["id"].asString}")
        val rv = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<SchoolnetDetailFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.rv_schoolnet_detail)?.takeIf { (it.adapter?.itemCount ?: 0) > 2 }
        } ?: return null
        val position = (0 until rv.adapter!!.itemCount).firstOrNull { rv.adapter!!.getItemViewType(it) == tag.ordinal } ?: return null
        rv.scrollToPosition(position)
        return AppStart.waitFor { rv.findViewHolderForAdapterPosition(position)?.itemView }
    }

    @Test
    fun aPopularEstateOfTheSchoolsDistrictOpensTheEstate() {
        val school = data("schools.json").asJsonArray[0].asJsonObject
        val estate = data("estates.json").asJsonArray.map { it.asJsonObject }.first { it["district"].asString == school["district"].asString }
        val activity = AppStart.launch().get()
        val row = schoolRow(activity, school, TAG.DistrictPopular, fromList = true)
        assertNotNull("no popular estates on the school's page (${AppStart.dialogText()})", row)
        // Opened from the list, the school's page covers the list, its bar and filters, from the top.
        assertEquals("the school's page lies under the list's bar", top(all(activity.supportFragmentManager).filterIsInstance<SchoolnetFragment>().first().requireView()),
            top(all(activity.supportFragmentManager).filterIsInstance<SchoolnetDetailFragment>().first().requireView()))
        views(row!!).first { it is TextView && it.text.toString() == estate["name"].asString }.performClick()
        val page = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<EstateDetailViewController>().firstOrNull()?.view
                ?.takeIf { v -> AppStart.texts(v).any { estate["name"].asString in it } }
        }
        assertNotNull("${estate["name"]} did not open (${AppStart.dialogText()})", page)
        // It covers the school's page, bar and all, from the page's top.
        val schoolPage = all(activity.supportFragmentManager).filterIsInstance<SchoolnetDetailFragment>().first().requireView()
        assertEquals("the estate lies under the school's bar", top(schoolPage), top(page!!))
        // Back closes the estate, back to the school's page.
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("Back skipped the school's page", AppStart.waitFor {
            all(activity.supportFragmentManager).takeIf { f -> f.none { it is EstateDetailViewController } }?.filterIsInstance<SchoolnetDetailFragment>()?.firstOrNull { it.isResumed }
        })
    }

    @Test
    fun aListingNearTheSchoolOpensItsPage() {
        val school = data("schools.json").asJsonArray[0].asJsonObject
        val listing = data("properties.json").asJsonArray.map { it.asJsonObject }
            .first { it["district"].asString == school["district"].asString && it["buyRent"].asString == "buy" }
        val activity = AppStart.launch().get()
        val row = schoolRow(activity, school, TAG.BuyRentSlider)
        assertNotNull("no listings on the school's page (${AppStart.dialogText()})", row)
        var card: View? = views(row!!).first { it is TextView && it.text.toString() == listing["title"].asString }
        while (card != null && !card.hasOnClickListeners()) card = card.parent as? View
        card!!.performClick()
        val page = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<PropertyDetailViewController>().firstOrNull()?.view
                ?.takeIf { v -> AppStart.texts(v).any { listing["title"].asString in it } }
        }
        assertNotNull("${listing["title"]} did not open (${AppStart.dialogText()})", page)
    }

    @Test
    fun aPopularEstatesDealHistoryOpensItsNewestDeal() {
        val school = data("schools.json").asJsonArray[0].asJsonObject
        val estate = data("estates.json").asJsonArray.map { it.asJsonObject }.first { it["district"].asString == school["district"].asString }
        val deal = estate["transactions"].asJsonArray.map { it.asJsonObject }.filter { it["buyRent"].asString == "buy" }.maxByOrNull { it["date"].asString }!!
        val price = deal["price"].asLong.let { if (it >= 1_000_000) String.format(Locale.ROOT, "$%.2fM", it / 1e6) else String.format(Locale.ROOT, "$%,d", it) }
        val activity = AppStart.launch().get()
        views(schoolRow(activity, school, TAG.DistrictPopular)!!).first { it is TextView && it.text.toString() == estate["name"].asString }.performClick()
        // the estate's page, scrolled down to its deal history
        val rv = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<EstateDetailViewController>().firstOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.rv_estate_detail)?.takeIf { (it.adapter?.itemCount ?: 0) > 2 }
        }
        assertNotNull("${estate["name"]} did not open (${AppStart.dialogText()})", rv)
        val position = (0 until rv!!.adapter!!.itemCount).first { rv.adapter!!.getItemViewType(it) == EstateDetailAdapter.TAG.DealHistory.ordinal }
        rv.scrollToPosition(position)
        val history = AppStart.waitFor { rv.findViewHolderForAdapterPosition(position)?.itemView }
        var row: View? = views(history!!).firstOrNull { it is TextView && it.text.toString().endsWith(price) }
        assertNotNull("the newest buy deal ($price) is not in the deal history: ${AppStart.texts(history)}", row)
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
        val list = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<TransactionDetailFragment>().firstOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.rv_trans_detail)?.takeIf { (it.adapter?.itemCount ?: 0) > 2 }
        }
        assertNotNull("the deal's page did not open (${AppStart.dialogText()})", list)
        // its rows, scrolled through: the deal's block and price
        val texts = (0 until list!!.adapter!!.itemCount).flatMap { i ->
            list.scrollToPosition(i)
            AppStart.texts(AppStart.waitFor(2_000) { list.findViewHolderForAdapterPosition(i) }?.itemView)
        }
        assertTrue("$texts", texts.any { deal["block"].asString in it } && texts.any { price in it })
    }
}
