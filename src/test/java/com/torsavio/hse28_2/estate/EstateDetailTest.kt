package com.torsavio.hse28_2.estate

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.controller.LatestTransactionsFragment
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.property.controller.PropertyViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import java.util.Locale
import org.junit.Assert.assertEquals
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
        // Further down, the map row under its title.
        val rows = activity.findViewById<RecyclerView>(R.id.rv_estate_detail)
        assertNotNull("no map row: ${AppStart.texts(rows)}", AppStart.waitFor { rows.scrollBy(0, 300); AppStart.texts(rows).takeIf { "Map" in it } })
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
        // the bar (Back, title) heads the list, and the Rent tab is wide enough to be tapped
        val bar = rows.rootView.findViewById<View>(R.id.toolbar_latest_trans)
        assertTrue("the bar lies below the list", IntArray(2).also { bar.getLocationInWindow(it) }[1] < IntArray(2).also { rows.getLocationInWindow(it) }[1])
        val rent = AppStart.waitFor { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<RadioButton>(1)?.takeIf { it.text == "Rent" } }!!
        assertTrue("the Rent tab is ${rent.width} px wide", rent.width > 0)
        rent.performClick()
        val rents = AppStart.waitFor { listed().takeIf { t -> prices["rent"]!!.all { "Leased $it" in t } && prices["buy"]!!.none { it in t } } }
        assertNotNull("the rent deals ${prices["rent"]} not listed: ${listed()}", rents)
        // the Past tab: the blocks in their spinner and each sold unit of the chosen block with its price
        // (the spinner selects as a phone's does, after layout; Robolectric's own calls the listener with no view)
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            rows.scrollToPosition(0)
            AppStart.waitFor { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<RadioButton>(2) }!!.performClick()
            fun blocks() = rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<Spinner>(R.id.spinner_block)?.takeIf { it.isShown && it.count > 0 }
            val sold = estate["transactions"].asJsonArray.map { it.asJsonObject }.filter { it["buyRent"].asString == "buy" }
            for (block in listOf(1, 2)) {
                if (block > 1) AppStart.waitFor { blocks() }!!.setSelection(block - 1)
                val units = sold.filter { it["block"].asString == "Block $block" }.map { it["floor"].asString + it["unit"].asString }
                val shown = AppStart.waitFor { AppStart.texts(rows.findViewHolderForAdapterPosition(0)?.itemView).takeIf { t -> "Block $block" in t && units.all { it in t } } }
                assertNotNull("Past does not show block $block's sold units $units: ${AppStart.texts(rows.findViewHolderForAdapterPosition(0)?.itemView)}", shown)
                assertTrue("a sold unit of block $block shows no price: $shown", prices["buy"]!!.any { it in shown!! })
            }
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
        // back on Buy: its deals without Past's unit cells ("1 transactions") or no-record text ("No transactions"),
        // and a deal tapped opens its page over the whole list; Back returns to the list
        AppStart.waitFor { rows.scrollToPosition(0); rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<RadioButton>(0) }!!.performClick()
        val again = AppStart.waitFor { listed().takeIf { t -> prices["buy"]!!.all { it in t } } }
        assertTrue("Buy after Past shows Past's unit cells or no-record text: $again", again!!.none { it.matches(Regex("(No|\\d+) transactions")) })
        AppStart.waitFor { rows.scrollToPosition(0); (1 until rows.adapter!!.itemCount).firstNotNullOfOrNull { rows.findViewHolderForAdapterPosition(it)?.itemView?.takeIf { v -> v.findViewById<View>(R.id.rl_deal_history_row_to_other_view)?.isShown == true } } }!!.performClick()
        fun deal() = activity.supportFragmentManager.fragments.filterIsInstance<TransactionDetailFragment>().firstOrNull()?.view
        val opened = AppStart.waitFor(10_000) { deal()?.takeIf { it.isShown && it.width == rows.width && it.height > rows.height } }
        assertNotNull("the deal page does not cover the list: ${deal()?.let { "${it.width}x${it.height}, shown ${it.isShown}" }}", opened)
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("Back did not return to the list", AppStart.waitFor { rows.takeIf { deal() == null && it.isShown } })
    }

    @Test
    fun priceChartShowsTheEstatesSalesByMonthAndItsFiveYearsButtonByYear() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        fun json(name: String) = InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        val estate = json("estates.json").last()
        // its sales: its latest buy deals and its land-registry records
        val sales = estate["transactions"].asJsonArray.map { it.asJsonObject }.filter { it["buyRent"].asString == "buy" }.map { it["date"].asString } +
            json("transdata.json").filter { it["estate_id"].asString == estate["id"].asString }.flatMap { it["landreg"].asJsonArray.map { t -> t.asJsonObject["date"].asString } }
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page/detail/${estate["id"].asString}")
        val page = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<EstateDetailViewController>().firstOrNull()?.takeIf { it.isResumed } }
        val rv = page!!.requireView().findViewById<RecyclerView>(R.id.rv_estate_detail)
        val row = AppStart.waitFor {
            val at = page.detailAdapter.indexOfTag(EstateDetailAdapter.TAG.Chart.ordinal)
            if (at >= 0) rv.scrollToPosition(at)
            rv.findViewHolderForAdapterPosition(at)?.itemView?.takeIf { (it.findViewById<CombinedChart>(R.id.cc_estate).data?.entryCount ?: 0) > 0 }
        }
        assertNotNull("the estate page shows no price chart with data", row)
        assertTrue("the chart's title does not name the estate: ${AppStart.texts(row)}", AppStart.texts(row).any { estate["name"].asString in it })
        val chart = row!!.findViewById<CombinedChart>(R.id.cc_estate)
        fun sold() = chart.data.barData.dataSets[0].let { s -> (0 until s.entryCount).sumOf { s.getEntryForIndex(it).y.toInt() } }
        // by default the twelve months up to its newest sale: a price and a sales count per month
        val newest = java.time.LocalDate.parse(sales.max())
        assertEquals(24, chart.data.entryCount)
        assertEquals(sales.count { java.time.LocalDate.parse(it) > newest.minusMonths(11).withDayOfMonth(1).minusDays(1) }, sold())
        // "5 years": one price and count per year, the sales of its last five years
        val buttons = row.findViewById<RadioGroup>(R.id.primaryOptionRadioGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) as RadioButton } }
        buttons.first { it.text == "5 years" }.performClick()
        val years = AppStart.waitFor { chart.data?.takeIf { it.entryCount == 10 } }
        assertNotNull("the 5 years button does not redraw the chart by year (${chart.data?.entryCount} entries)", years)
        assertEquals(sales.count { it.take(4).toInt() > newest.year - 5 }, sold())
        // the "1 year" button, no longer chosen, is in dark text on its light background
        assertTrue("the unchosen 1 year button stays in white text", buttons.first { it.text == "1 year" }.currentTextColor != android.graphics.Color.WHITE)
    }

    @Test
    fun listingsRowShowsTheEstatesListingsForSaleAndItsRentButtonThoseForRent() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        // an estate's listings (car parks apart) for sale and for rent: the estate with fewest of both
        val titles = InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }
            .asJsonArray.map { it.asJsonObject }.filter { it["maintype"].asString != "carpark" }.groupBy { it["estate_id"].asString }
            .mapValues { (_, l) -> l.groupBy({ it["buyRent"].asString }) { it["title"].asString } }.filterValues { it.size == 2 }.minBy { it.value.values.sumOf { l -> l.size } }
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page/detail/${titles.key}")
        val page = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<EstateDetailViewController>().firstOrNull()?.takeIf { it.isResumed } }
        val rv = page!!.requireView().findViewById<RecyclerView>(R.id.rv_estate_detail)
        fun shown(buyRent: String) = AppStart.waitFor {
            val at = page.detailAdapter.indexOfTag(EstateDetailAdapter.TAG.BuyRentSlider.ordinal)
            if (at >= 0) rv.scrollToPosition(at)
            rv.findViewHolderForAdapterPosition(at)?.itemView?.takeIf { v -> (v.findViewById<View>(R.id.card)?.takeIf { it.width > 0 }?.height ?: 0) > 0 && AppStart.texts(v).let { t -> titles.value[buyRent]!!.all { n -> t.any { n in it } } } }
        }
        val row = shown("buy")
        assertNotNull("the estate's listings for sale ${titles.value["buy"]} not shown", row)
        row!!.findViewById<RadioGroup>(R.id.rg_buy_rent).let { g -> (0 until g.childCount).map { g.getChildAt(it) as RadioButton } }.first { it.text == "Rent" }.performClick()
        assertNotNull("the Rent button does not show the estate's listings for rent ${titles.value["rent"]}: ${AppStart.texts(row)}", shown("rent"))
    }

    @Test
    fun unitsForSaleListsOnlyTheEstatesOwnUnits() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        // an estate with a car park for sale beside its units for sale
        val forSale = InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }
            .asJsonArray.map { it.asJsonObject }.filter { it["buyRent"].asString == "buy" }
        val estate = forSale.groupBy { it["estate_id"].asString }.filterValues { l -> l.any { it["maintype"].asString == "carpark" } && l.any { it["maintype"].asString != "carpark" } }.keys.first()
        val units = forSale.filter { it["estate_id"].asString == estate && it["maintype"].asString != "carpark" }.map { it["title"].asString }
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page/detail/$estate")
        val page = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<EstateDetailViewController>().firstOrNull()?.takeIf { it.isResumed } }
        val rv = page!!.requireView().findViewById<RecyclerView>(R.id.rv_estate_detail)
        val row = AppStart.waitFor {
            val at = page.detailAdapter.indexOfTag(EstateDetailAdapter.TAG.EstateStats.ordinal)
            if (at >= 0) rv.scrollToPosition(at)
            rv.findViewHolderForAdapterPosition(at)?.itemView?.takeIf { it.findViewById<TextView>(R.id.tvSaleLink).let { l -> l.isShown && l.text == "${units.size} units for sale" } }
        }
        assertNotNull("the estate page does not read \"${units.size} units for sale\"", row)
        row!!.findViewById<View>(R.id.trSaleRent).performClick()
        fun listed() = AppStart.texts(page.childFragmentManager.fragments.filterIsInstance<PropertyViewController>().firstOrNull()?.view)
        val shown = AppStart.waitFor { listed().takeIf { t -> units.all { it in t } } }
        assertNotNull("the estate's units for sale $units not listed: ${listed()}", shown)
        assertEquals("the list holds other listings than the estate's units for sale", units.sorted(), forSale.map { it["title"].asString }.filter { it in shown!! }.sorted())
    }

    @Test
    fun secondHandFiguresAndComparisonTableShowTheEstatesData() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        fun json(name: String) = InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        val estates = json("estates.json")
        val estate = estates.last()
        // its asking prices: its listings for sale, car parks apart
        val asking = json("properties.json").filter { it["estate_id"].asString == estate["id"].asString && it["buyRent"].asString == "buy" && it["maintype"].asString != "carpark" }
            .map { it["price"].asLong }.sorted().map { p -> if (p >= 1_000_000) String.format(Locale.ROOT, "$%.2fM", p / 1e6) else String.format(Locale.ROOT, "$%,d", p) }
        fun perFt(e: com.google.gson.JsonObject) = String.format(Locale.ROOT, "@$%,d", e["sqprice"].asLong)
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page/detail/${estate["id"].asString}")
        val page = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<EstateDetailViewController>().firstOrNull()?.takeIf { it.isResumed } }
        val rv = page!!.requireView().findViewById<RecyclerView>(R.id.rv_estate_detail)
        fun row(tag: EstateDetailAdapter.TAG, shows: (List<String>) -> Boolean) = AppStart.waitFor {
            val at = page.detailAdapter.indexOfTag(tag.ordinal)
            if (at >= 0) rv.scrollToPosition(at)
            rv.findViewHolderForAdapterPosition(at)?.itemView?.let { AppStart.texts(it) }?.takeIf(shows)
        }
        val range = "${asking.first()} - ${asking.last()}"
        assertNotNull("the sale figures do not show the asking prices $range", row(EstateDetailAdapter.TAG.EstateStats) { t -> "Second-hand prices" in t && range in t })
        // the comparison table: the estate's saleable price per ft², then a neighbour's under its name
        val table = row(EstateDetailAdapter.TAG.EstateCompare) { t -> perFt(estate) in t && estates.any { o -> o != estate && t.any { o["name"].asString in it } } }
        assertNotNull("the comparison table does not show ${estate["name"].asString}'s ${perFt(estate)} beside another estate", table)
        val other = estates.first { o -> o != estate && table!!.any { o["name"].asString in it } }
        assertTrue("the table shows ${other["name"].asString} without its ${perFt(other)}: $table", table!!.indexOf(perFt(other)) == table.indexOf(perFt(estate)) + 1)
    }
}
