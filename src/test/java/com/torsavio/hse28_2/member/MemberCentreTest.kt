package com.torsavio.hse28_2.member

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.ViewController.MemberCentreViewController
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The member centre, opened by its link once Alex has logged in: his details (name, plan, credits, cash
 * coupons) and his listings' count; its shopping cart row opens his cart. Logged out, it asks to log in.
 */
@RunWith(RobolectricTestRunner::class)
class MemberCentreTest {

    private fun centre(activity: SquarefootMainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MemberCentreViewController>().firstOrNull()

    @Test
    fun centreShowsTheMemberAndItsRowOpensTheCart() {
        val activity = AppStart.launch().get()
        startLoggedIn(activity).navigationDelegate.openUrl("https://www.primary.example/en/member/center")

        val table = AppStart.waitFor { centre(activity)?.view?.findViewById<ViewGroup>(R.id.ll_table_pair)?.takeIf { it.childCount > 0 && it.isShown } }
        assertNotNull("the member centre showed no details (${AppStart.dialogText()})", table)
        val details = AppStart.texts(table)
        assertTrue("details: $details", details.containsAll(
            listOf("Name", "Alex Chan", "Plan", "No plan", "Credits", "150", "Cash coupons", "HK$300")))
        val view = centre(activity)!!.requireView()
        assertEquals("4", view.findViewById<TextView>(R.id.tv_property_count)!!.text.toString())

        view.findViewById<View>(R.id.ll_Member_ShoppingCart)!!.performClick()
        assertEquals("HK$600", AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<ShoppingCartViewController>().firstOrNull()
                ?.view?.findViewById<TextView>(R.id.tv_shopping_cart_total)?.text?.toString()?.takeIf { it.isNotEmpty() }
        })
    }

    /** Logged out, the member centre's link asks to log in, and Confirm opens the login screen. */
    @Test
    fun loggedOutCentreAsksToLogIn() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        assertNotNull("no login prompt (${AppStart.dialogText()})",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains(activity.getString(R.string.member_please_login)) } })
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertNotNull("the login screen did not open",
            AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MemberLoginViewController>().firstOrNull()?.takeIf { it.isResumed } })
    }
}
