package com.torsavio.hse28_2.member

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.login.LoginStatus
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.Model.MemberLoginDataModel
import com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The shopping cart, opened by its link as Alex, whose cart holds two orders: a cash coupon amount
 * beyond what he holds is refused, one within it comes off the total, the pay step goes through the
 * store's billing (which answers unpaid here) and nothing is paid; with the package removed the coupons cover
 * the rest and pay it.
 */
@RunWith(RobolectricTestRunner::class)
class ShoppingCartTest {

    private fun cart(activity: SquarefootMainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<ShoppingCartViewController>().firstOrNull()

    private fun text(activity: SquarefootMainActivity, id: Int) =
        cart(activity)?.view?.findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()?.takeIf { it.isNotEmpty() }

    private fun login(activity: SquarefootMainActivity) {
        var login: String? = null
        MemberLoginDataModel(activity).apply {
            delegate = object : MemberLoginDataModelDelegate {
                override fun didLogin(msg: String?, result: String?) { login = result }
                override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}
                override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { login = errorMsg }
            }
        }.login("alex@mail.example", "alex2026", "", false)
        assertEquals("1", AppStart.waitFor { login })
    }

    @Test
    fun cartShowsTheOrdersTakesCashCouponsAndStaysUnpaid() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        login(activity)

        home!!.navigationDelegate.openUrl("https://www.primary.example/en/member/shoppingcart")
        assertEquals("HK$600", AppStart.waitFor { text(activity, R.id.tv_shopping_cart_total) })
        val rows = AppStart.texts(cart(activity)!!.requireView().findViewById(R.id.ll_shopping_cart_orders))
        assertEquals(listOf("Listing package: 30 days, 1 listing", "HK$480", "Top of list: 7 days", "HK$120"),
            rows.filter { it.startsWith("HK$") || it.contains(":") })

        // Alex holds $300 of cash coupons: $400 is refused in the dialog, $200 comes off the total.
        cart(activity)!!.requireView().findViewById<View>(R.id.tv_shopping_cart_coupon).performClick()
        val dialog = requireNotNull(AppStart.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog })
        val amount = dialog.findViewById<EditText>(R.id.et_shopping_cart_coupon)!!
        amount.setText("400")
        dialog.findViewById<View>(R.id.tv_shopping_cart_coupon_confirm)!!.performClick()
        assertEquals(activity.getString(R.string.form_invalid, activity.getString(R.string.member_cash_coupon)),
            dialog.findViewById<TextView>(R.id.tv_shopping_cart_coupon_error)!!.text.toString())
        Thread.sleep(600) // the button ignores a second tap within half a second
        amount.setText("200")
        dialog.findViewById<View>(R.id.tv_shopping_cart_coupon_confirm)!!.performClick()
        assertNotNull("the coupon was not taken (${text(activity, R.id.tv_shopping_cart_total)})",
            AppStart.waitFor { text(activity, R.id.tv_shopping_cart_total)?.takeIf { it.startsWith("HK$400") } })

        // The store's billing answers unpaid: the screen says so and the orders stay.
        cart(activity)!!.requireView().findViewById<View>(R.id.tv_shopping_cart_pay).performClick()
        assertEquals(activity.getString(R.string.shopping_cart_not_paid), AppStart.waitFor { text(activity, R.id.tv_shopping_cart_status) })
        assertEquals(2, cart(activity)!!.requireView().findViewById<android.view.ViewGroup>(R.id.ll_shopping_cart_orders).childCount)

        // The package removed, the coupons put against it cover the rest: Pay shows and pays the order with them.
        cart(activity)!!.requireView().findViewById<android.view.ViewGroup>(R.id.ll_shopping_cart_orders).getChildAt(0)
            .findViewById<View>(R.id.tv_shopping_cart_order_delete).performClick()
        tapDialogButton(activity.getString(R.string.common_proceed))
        assertEquals("HK$0 (HK$120 paid by cash coupons)", AppStart.waitFor { text(activity, R.id.tv_shopping_cart_total)?.takeIf { it.startsWith("HK$0") } })
        Thread.sleep(600) // the button ignores a second tap within half a second
        cart(activity)!!.requireView().findViewById<View>(R.id.tv_shopping_cart_pay).performClick()
        assertEquals(activity.getString(R.string.shopping_cart_empty), AppStart.waitFor { text(activity, R.id.tv_shopping_cart_total)?.takeIf { !it.startsWith("HK$") } })
        // Paid, the earlier refusal's note is gone.
        assertEquals(null, text(activity, R.id.tv_shopping_cart_status))
    }

    /** Logged out, the cart's link asks to log in (its help line names the site's phone) and Confirm opens the login screen. */
    @Test
    fun loggedOutCartAsksToLogIn() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)

        home!!.navigationDelegate.openUrl("https://www.primary.example/en/member/shoppingcart")
        assertNotNull("no login prompt (${AppStart.dialogText()})",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("Please log in first.") } })
        assertEquals("Need help? Call us on 21234567.", text(activity, R.id.tv_shopping_cart_help))
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertNotNull("the login screen did not open",
            AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MemberLoginViewController>().firstOrNull()?.takeIf { it.isResumed } })
    }
}
