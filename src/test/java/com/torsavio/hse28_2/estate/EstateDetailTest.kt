package com.torsavio.hse28_2.estate

import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.controller.LatestTransactionsFragment
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import java.util.Locale
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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

    @Test
    fun dealHistoryMoreListsTheEstatesBuyDealsAndItsRentTabTheRentDeals() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        val estate = InputStreamReader(javaClass.getResourceAsStream("/backend/estates.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.last()
        val prices = estate["transactions"].asJsonArray.map { it.asJsonObject }.groupBy({ it["buyRent"].asString }) {
            it["price"].asLong.let { p -> if (p >= 1_000_000) String.format(Locale.ROOT, "$%.2fM", p / 1e6) else String.format(Locale.ROOT, "$%,d", p) }
        }
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page/detail/${estate["id"].asString}")
        val page = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<EstateDetailViewController>().firstOrNull()?.takeIf { it.isResumed } }
        val rv = page!!.requireView().findViewById<RecyclerView>(R.id.rv_estate_detail)
        // the deal history's "more": the estate's buy deals, then its Rent tab: its rent deals
        val more = AppStart.waitFor {
            val at = page.detailAdapter.indexOfTag(EstateDetailAdapter.TAG.DealHistory.ordinal)
            if (at >= 0) rv.scrollToPosition(at)
            rv.findViewHolderForAdapterPosition(at)?.itemView?.findViewById<TextView>(R.id.detailPriceHistoryMoreView)?.takeIf { it.isShown && it.text == "Show more" }
        }
        // the deal history's Buy tab: the buy deals, no lease
        val tab = AppStart.texts(rv.findViewHolderForAdapterPosition(page.detailAdapter.indexOfTag(EstateDetailAdapter.TAG.DealHistory.ordinal))!!.itemView)
        assertTrue("the Buy tab does not list just the buy deals ${prices["buy"]}: $tab", prices["buy"]!!.all { it in tab } && prices["rent"]!!.none { "Leased $it" in tab })
        more!!.performClick()
        val rows = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<LatestTransactionsFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recyclerView) }!!
        // its rows, scrolled through one by one
        fun listed() = (0 until (rows.adapter?.itemCount ?: 0)).flatMap { i ->
            rows.scrollToPosition(i)
            AppStart.texts(AppStart.waitFor(2_000) { rows.findViewHolderForAdapterPosition(i) }?.itemView)
        }
        val buys = AppStart.waitFor { listed().takeIf { t -> prices["buy"]!!.all { it in t } } }
        assertNotNull("the buy deals ${prices["buy"]} not listed: ${listed()}", buys)
        rows.scrollToPosition(0)
        AppStart.waitFor { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<RadioButton>(1)?.takeIf { it.text == "Rent" } }!!.performClick()
        val rents = AppStart.waitFor { listed().takeIf { t -> prices["rent"]!!.all { "Leased $it" in t } && prices["buy"]!!.none { it in t } } }
        assertNotNull("the rent deals ${prices["rent"]} not listed: ${listed()}", rents)
    }
}
