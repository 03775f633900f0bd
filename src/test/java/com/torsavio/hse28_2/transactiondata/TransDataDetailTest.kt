package com.torsavio.hse28_2.transactiondata

import android.view.View
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.transactiondata.Controller.TransDataDetailViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import java.util.Locale
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An estate's deal data: its latest deals, and its land-registry records once the switch is turned. */
@RunWith(RobolectricTestRunner::class)
class TransDataDetailTest {

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private fun json(name: String) = InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }

    /** A price as the deal rows show it. */
    private fun money(v: Long) = if (v >= 1_000_000) String.format(Locale.ROOT, "$%.2fM", v / 1e6) else String.format(Locale.ROOT, "$%,d", v)

    private fun page(activity: SquarefootMainActivity) = all(activity.supportFragmentManager).filterIsInstance<TransDataDetailViewController>().firstOrNull()

    private fun texts(activity: SquarefootMainActivity): List<String> =
        page(activity)?.view?.findViewById<RecyclerView>(R.id.rv_transDataDetail)?.let { AppStart.texts(it) }.orEmpty()

    @Test
    fun anEstatesDealsAndItsLandRegistryRecords() {
        val estate = json("estates.json").asJsonArray.map { it.asJsonObject }.first()
        val newest = estate["transactions"].asJsonArray.map { it.asJsonObject }.maxByOrNull { it["date"].asString }!!
        val landreg = json("transdata.json").asJsonArray.map { it.asJsonObject }.first { it["estate_id"].asString == estate["id"].asString }
            .getAsJsonArray("landreg").map { it.asJsonObject }.maxByOrNull { it["date"].asString }!!
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/transaction_data/detail/${estate["id"].asString}")
        AppStart.waitFor { texts(activity).takeIf { t -> t.any { estate["name"].asString in it } } }
        // the page's "Deals" button goes down to the deals
        page(activity)!!.view!!.findViewById<View>(R.id.btnToLastTran).performClick()
        val latest = AppStart.waitFor { texts(activity).takeIf { t -> t.any { money(newest["price"].asLong) in it } } }
        assertNotNull("the newest deal of ${estate["name"]} (${money(newest["price"].asLong)}) not shown: ${texts(activity)}", latest)
        // the land-registry switch lists the records registered for the estate, once the deals (and a further page the scroll asked for) have loaded
        AppStart.waitFor(1_000) { null }
        AppStart.waitFor { page(activity)?.takeIf { !it.isLoading } }
        page(activity)!!.view!!.findViewById<RadioButton>(R.id.trans_land_reg_data).performClick()
        val records = AppStart.waitFor { texts(activity).takeIf { t -> t.any { money(landreg["price"].asLong) in it } } }
        assertNotNull("the newest land-registry record (${money(landreg["price"].asLong)}) not shown: ${texts(activity)}", records)
    }

    /** The whole market's deals page further as the list is scrolled down, to the oldest deal of the data set. */
    @Test
    fun theMarketsDealsAreListedToTheOldest() {
        val oldest = json("estates.json").asJsonArray.flatMap { it.asJsonObject["transactions"].asJsonArray.map { t -> t.asJsonObject } }
            .minByOrNull { it["date"].asString }!!
        val activity = AppStart.launch().get()
        AppStart.waitFor { AppStart.home(activity) }!!.navigationDelegate.openUrl("https://www.primary.example/en/transaction_data")
        val list = AppStart.waitFor { page(activity)?.view?.findViewById<RecyclerView>(R.id.rv_transDataDetail)?.takeIf { (it.adapter?.itemCount ?: 0) > 2 } }
        assertNotNull("the market's deal data not shown", list)
        val shown = AppStart.waitFor { list!!.scrollBy(0, 3000); texts(activity).takeIf { t -> t.any { money(oldest["price"].asLong) in it } } }
        assertNotNull("the oldest deal (${money(oldest["price"].asLong)}) not reached: ${texts(activity)}", shown)
    }

    @Test
    fun theMarketsPageLoadsItsDealsWithoutAnError() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        // the whole market's page: its area comes with its detail, then its deals load
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/transaction_data")
        assertNotNull("the market's page not shown", AppStart.waitFor { texts(activity).takeIf { t -> t.any { "All estates" in it } } })
        AppStart.waitFor(1_000) { null }
        AppStart.waitFor { page(activity)?.takeIf { !it.isLoading } }
        assertNull("an error was shown: ${AppStart.dialogText()}", org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }
}
