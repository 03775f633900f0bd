package com.torsavio.hse28_2.Mortgage

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Mortgage.Controller.MortgageBankOffersListFragment
import com.torsavio.hse28_2.Mortgage.Controller.MortgageTabFragment
import com.torsavio.hse28_2.property.FormsTestSupport
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The mortgage screen's bank offers tab: the banks' plans, cheapest first. */
@RunWith(RobolectricTestRunner::class)
class MortgageBankOffersTest {

    @Test
    fun bankOffersTabListsThePlansCheapestFirst() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("home not shown (${AppStart.dialogText()})", home)
        val data = InputStreamReader(javaClass.getResourceAsStream("/backend/mortgage_plans.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonObject
        val hibor = data["hibor"].asDouble
        val prime = data["prime"].asDouble
        // A HIBOR plan costs HIBOR + its spread, at most prime less its cap; a prime plan costs prime less its discount.
        val plans = data.getAsJsonArray("plans").map { it.asJsonObject }
        val cheapest = plans.minByOrNull {
            if (it["mode"].asString == "H") minOf(hibor + it["spread"].asDouble, prime - it["cap_off"].asDouble) else prime - it["off"].asDouble
        }!!
        val rate = if (cheapest["mode"].asString == "H") minOf(hibor + cheapest["spread"].asDouble, prime - cheapest["cap_off"].asDouble)
            else prime - cheapest["off"].asDouble

        home!!.navigationDelegate.openUrl("https://www.primary.example/en/mortgage")
        val screen = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<MortgageTabFragment>().firstOrNull()
                ?.view?.findViewById<TabLayout>(R.id.tab_layout)?.takeIf { it.tabCount > 1 }
        }
        assertNotNull("the mortgage link did not open the mortgage screen (${AppStart.dialogText()})", screen)
        // The user taps the bank offers tab.
        screen!!.getTabAt(1)!!.view.performClick()
        val rows = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<MortgageTabFragment>().first().childFragmentManager.fragments
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<MortgageBankOffersListFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount > 0 && AppStart.texts(it.getChildAt(0)).isNotEmpty() }
        }
        assertNotNull("no bank offer rows shown (${AppStart.dialogText()})", rows)
        assertEquals(plans.size, (0 until rows!!.adapter!!.itemCount).count { rows.adapter!!.getItemViewType(it) == 0 })
        val first = AppStart.texts(rows.getChildAt(0))
        assertNotNull("first row $first is not ${cheapest["bank"].asString} at its rate",
            first.takeIf { cheapest["bank"].asString in it && String.format(Locale.ROOT, "%.2f%%", rate) in it })
        // Its values are labelled (the rate, the current rate, the cash rebate, the penalty period).
        assertTrue(first.toString(), listOf(R.string.mortgage_plan_rate, R.string.mortgage_plan_rate_now, R.string.mortgage_plan_cash_rebate,
            R.string.mortgage_plan_penalty).all { activity.getString(it) in first })
        // The menu sits above the plans, on the screen: a tap on its plan type lists the plan types there.
        val screenHeight = activity.window.decorView.height
        fun onScreen(text: String) = FormsTestSupport.viewWithText(activity.window.decorView, text)
            ?.takeIf { IntArray(2).also(it::getLocationOnScreen)[1] + it.height <= screenHeight }
        assertNotNull("the plan type menu is not on the screen", AppStart.waitFor { onScreen("Plan type") })
        assertTrue(FormsTestSupport.tap({ activity.window.decorView }, "Plan type"))
        val purchase = "Purchase (${plans.count { it["cat"].asString == "purchase" }})"
        assertNotNull("$purchase is not listed on the screen", AppStart.waitFor { onScreen(purchase) })
    }
}
