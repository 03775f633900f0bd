package com.torsavio.hse28_2.newproperties

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import android.os.Parcel
import app.model3.BonusExclusionsList
import app.model3.ItemList
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.Mortgage.Controller.MortgageTabFragment
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController.TAG
import com.torsavio.hse28_2.newproperties.Controller.NewPropertiesListViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import java.util.Locale
import kotlin.math.roundToLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewPropertyDetailTest {

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private fun data(name: String): JsonElement =
        InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }

    private fun detailList(activity: SquarefootMainActivity): RecyclerView? =
        all(activity.supportFragmentManager).filterIsInstance<NewHomesDetailViewController>().firstOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.rv_new_properties_detail)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }

    /** The row of [tag], scrolled into view as a user scrolls to it. */
    private fun row(rv: RecyclerView, tag: TAG): View? {
        val position = (0 until rv.adapter!!.itemCount).firstOrNull { rv.adapter!!.getItemViewType(it) == tag.ordinal } ?: return null
        rv.scrollToPosition(position)
        return AppStart.waitFor { rv.findViewHolderForAdapterPosition(position)?.itemView }
    }

    /** The cheapest unit's price as the page shows it: the smallest room type on the lowest floor, less [discount] percent. */
    private fun cheapest(dev: JsonObject, discount: Double): String = String.format(Locale.ROOT, "$%.2fM", cheapestPrice(dev, discount) / 1e6)

    private fun cheapestPrice(dev: JsonObject, discount: Double): Long {
        val prices = data("newprop_prices.json").asJsonObject
        val area = prices["rooms"].asJsonArray[0].asJsonObject["area"].asLong
        val price = (area * dev["min_sqprice"].asLong / 1000.0).roundToLong() * 1000
        return (price * (100 - discount) / 100 / 1000.0).roundToLong() * 1000
    }

    @Test
    fun tappingADevelopmentOpensItsDetail() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/new-properties")
        val list = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<NewPropertiesListViewController>().firstOrNull()
                ?.getRecyclerView()?.takeIf { (it.adapter?.itemCount ?: 0) > 1 }
        }
        assertNotNull("list not shown", list)
        // The first development row on screen: its title is the development's name.
        val developments = data("newprops.json").asJsonArray.map { it.asJsonObject }
        val row = AppStart.waitFor {
            (0 until list!!.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { v -> developments.any { d -> AppStart.texts(v).any { d["name"].asString in it } } }
        }
        assertNotNull("no development row on screen", row)
        val dev = developments.first { d -> AppStart.texts(row).any { d["name"].asString in it } }
        row!!.performClick()
        val rv = AppStart.waitFor { detailList(activity) }
        assertNotNull("detail of ${dev["name"]} not opened", rv)
        val texts = AppStart.texts(row(rv!!, TAG.Intro))
        assertTrue("$texts", dev["name"].asString in texts && dev["developer"].asString in texts && dev["address"].asString in texts)
    }

    @Test
    fun anotherPaymentSchemeChangesThePrices() {
        val dev = data("newprops.json").asJsonArray[0].asJsonObject
        val schemes = data("newprop_prices.json").asJsonObject["schemes"].asJsonArray.map { it.asJsonObject }
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/new-properties/detail/${dev["id"].asString}")
        val rv = AppStart.waitFor { detailList(activity) }
        assertNotNull("the development's link opened no page (${AppStart.dialogText()})", rv)
        // The price list shows the cheapest unit after the default scheme's discount.
        val default = schemes.first { it["default"].asBoolean }
        val prices = row(rv!!, TAG.PriceListN)
        assertTrue("${AppStart.texts(prices)}", AppStart.texts(prices).any { cheapest(dev, default["discount"].asDouble) in it })
        // Choosing the other scheme asks for new prices, which the price list then shows.
        val other = schemes.first { !it["default"].asBoolean }
        val options = row(rv, TAG.DiscountOptions)!!
        var scheme: View? = allViews(options).first { it is android.widget.TextView && it.text.toString().startsWith(other["name"].asString) }
        while (scheme != null && !scheme.hasOnClickListeners()) scheme = scheme.parent as? View
        scheme!!.performClick()
        val changed = AppStart.waitFor {
            row(rv, TAG.PriceListN)?.takeIf { v -> AppStart.texts(v).any { cheapest(dev, other["discount"].asDouble) in it } }
        }
        assertNotNull("prices after ${other["name"]}: ${AppStart.texts(row(rv, TAG.PriceListN))}", changed)
    }

    @Test
    fun theMortgageRowShowsTheCheapestUnitsRepaymentAndOpensTheCalculator() {
        val dev = data("newprops.json").asJsonArray[0].asJsonObject
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/new-properties/detail/${dev["id"].asString}")
        val rv = AppStart.waitFor { detailList(activity) }
        assertNotNull("the development's link opened no page (${AppStart.dialogText()})", rv)
        val mortgage = row(rv!!, TAG.Mortgage)
        assertNotNull("no mortgage row", mortgage)
        // The cheapest unit after the default scheme's discount, 70% of it borrowed at the years and rate the row shows.
        val default = data("newprop_prices.json").asJsonObject["schemes"].asJsonArray.map { it.asJsonObject }.first { it["default"].asBoolean }
        val price = cheapestPrice(dev, default["discount"].asDouble)
        val years = mortgage!!.findViewById<TextView>(R.id.tv_mortgage_year).text.filter { it.isDigit() }.toString().toInt()
        val rate = mortgage.findViewById<TextView>(R.id.tv_mortgage_interest_rate).text.removeSuffix("%").toString().toDouble() / 1200
        val monthly = (price * 0.7 * rate / (1 - Math.pow(1 + rate, -years * 12.0))).roundToLong()
        val texts = AppStart.texts(mortgage)
        assertTrue("$texts", String.format(Locale.US, "$%,d", monthly) in texts)
        // Its link opens the mortgage calculator on that price.
        mortgage.findViewById<View>(R.id.tv_go_mortgage).performClick()
        val calculator = AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<MortgageTabFragment>().firstOrNull() }
        assertNotNull("calculator not opened", calculator)
        assertNotNull("the calculator's price is not $price: ${AppStart.texts(calculator!!.view)}", AppStart.waitFor {
            AppStart.texts(calculator.view).firstOrNull { t -> t.replace(",", "").toDoubleOrNull()?.let { Math.abs(it - price) < 1 } == true } })
    }

    @Test
    fun anUnknownDevelopmentsLinkShowsTheServersError() {
        val unknown = data("newprops.json").asJsonArray.maxOf { it.asJsonObject["id"].asInt } + 1
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/new-properties/detail/$unknown")
        assertNotNull("no error shown", AppStart.waitFor { AppStart.dialogText().takeIf { "No such development" in it } })
    }

    private fun allViews(v: View): List<View> =
        listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

    /** A new home's "about" table and its bonus exclusions keep their rows when put in a parcel and read back. */
    @Test
    fun detailListsKeepTheirRowsThroughAParcel() {
        val about = Gson().fromJson("""[{"key":"developer","name":"Developer","value":"Harbour Ltd"}]""", ItemList::class.java)
        val exclusions = Gson().fromJson("""[{"id":"7","detail_name":"Stamp duty","detail_desc":"Not with the early-bird offer","detail_limitation":"",
            "group_desc":"","group_desc_eng":"","group_limitation":"","group_limitation_eng":"","group_name":"Cash","group_name_eng":"Cash","group_type":"1","group_value":"0"}]""",
            BonusExclusionsList::class.java)
        val parcel = Parcel.obtain().apply { writeParcelable(about, 0); writeParcelable(exclusions, 0); setDataPosition(0) }
        assertEquals(about.toList(), parcel.readParcelable<ItemList>(ItemList::class.java.classLoader)?.toList())
        assertEquals(exclusions.toList(), parcel.readParcelable<BonusExclusionsList>(BonusExclusionsList::class.java.classLoader)?.toList())
        parcel.recycle()
    }
}
