package com.torsavio.hse28_2.member

import android.view.View
import androidx.fragment.app.Fragment
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.ViewController.MemberCentreViewController
import hk.com.squarefoot.app.R
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import android.provider.MediaStore
import org.robolectric.Robolectric
import android.widget.TextView
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewController
import com.torsavio.hse28_2.property.FormsTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The member's money, from the member centre's rows: cash coupons bought into the cart, credits bought through the store. */
@RunWith(RobolectricTestRunner::class)
class MemberMoneyTest {

    private fun top(activity: SquarefootMainActivity): Fragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it.isResumed && it.view != null }

    /** Opens the member centre as [email] and taps its row [row]; the screen on top once it shows [expect]. */
    private fun openRow(email: String, password: String, row: Int, expect: String): Pair<SquarefootMainActivity, Fragment> {
        val activity = AppStart.launch().get()
        startLoggedIn(activity, email, password).navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        return activity to tapRow(activity, row, expect)
    }

    /** Taps the member centre's row [row] once it shows; the screen on top once it shows [expect]. */
    private fun tapRow(activity: SquarefootMainActivity, row: Int, expect: String): Fragment {
        val centre = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MemberCentreViewController>().lastOrNull()
            ?.view?.findViewById<View>(row)?.takeIf { it.isShown } }
        assertNotNull("the row is not shown (${AppStart.dialogText()})", centre)
        // Once its details show, the centre refreshes the member's status, which the app holds empty until it answers.
        AppStart.waitFor { AppConfig.config.optString("login_status").takeIf { it == "1" } }
        centre!!.performClick()
        val screen = AppStart.waitFor { top(activity)?.takeIf { it !is MemberCentreViewController && AppStart.texts(it.view).any { t -> t.contains(expect) } } }
        assertNotNull("no $expect on ${top(activity)?.javaClass?.simpleName}: ${AppStart.texts(top(activity)?.view)} (${AppStart.dialogText()})", screen)
        return screen!!
    }

    /**
     * Alex buys cash coupons from the member centre's row: an amount under the minimum is refused, HK$1,000 goes
     * into his cart (its total grows by it), and removing that order from the cart takes the total back.
     */
    @Test
    fun cashCouponsBoughtGoIntoTheCartAndCanBeRemoved() {
        val (activity, form) = openRow("alex@mail.example", "alex2026", R.id.ll_member_cash_coupon_purchaser, "The minimum purchase is $1000")
        assertTrue(FormsTestSupport.type(form.view, "Amount (HKD)", "500"))
        assertTrue(FormsTestSupport.tap({ form.view }, "Submit"))
        assertNotNull("an amount under the minimum was not refused (${AppStart.dialogText()})",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains(activity.getString(R.string.form_invalid_msg)) } })
        tapDialogButton(activity.getString(R.string.common_confirm))
        Thread.sleep(600) // the form's button ignores a second tap within half a second

        FormsTestSupport.type(form.view, "Amount (HKD)", "1000")
        assertTrue(FormsTestSupport.tap({ form.view }, "Submit"))
        tapDialogButton(activity.getString(R.string.common_proceed))
        fun cart() = activity.supportFragmentManager.fragments.filterIsInstance<ShoppingCartViewController>().firstOrNull()?.view
        assertEquals("HK$1,600", AppStart.waitFor { cart()?.findViewById<TextView>(R.id.tv_shopping_cart_total)?.text?.toString()?.takeIf { it.isNotEmpty() } })
        val orders = cart()!!.findViewById<ViewGroup>(R.id.ll_shopping_cart_orders)
        assertTrue(AppStart.texts(orders).toString(), AppStart.texts(orders).containsAll(listOf("Cash coupons: HK$1,000", "HK$1,000")))

        orders.getChildAt(2).findViewById<View>(R.id.tv_shopping_cart_order_delete).performClick()
        tapDialogButton(activity.getString(R.string.common_proceed))
        assertEquals("HK$600", AppStart.waitFor { cart()?.findViewById<TextView>(R.id.tv_shopping_cart_total)?.text?.toString()?.takeIf { it == "HK$600" } })
    }

    /**
     * Alex buys credits from the member centre's row: the package goes to the store's billing, which reports no
     * purchase here, so the screen says the purchase was not made and his credits stay as they were.
     */
    @Test
    fun creditsPurchaseThroughTheStoreIsNotMade() {
        val (activity, screen) = openRow("alex@mail.example", "alex2026", R.id.ll_Member_PurchaseGarvinex, "100 credits - HK$500")
        assertTrue(FormsTestSupport.tap({ screen.view }, "Buy"))
        assertEquals(activity.getString(R.string.purchase_garvinex_not_made), AppStart.waitFor {
            screen.view?.findViewById<TextView>(R.id.tv_purchase_garvinex_status)?.takeIf { it.isShown }?.text?.toString()?.takeIf { it.isNotEmpty() } })
        activity.onBackPressedDispatcher.onBackPressed()
        val centre = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MemberCentreViewController>().firstOrNull()
            ?.takeIf { it.isResumed }?.view?.findViewById<ViewGroup>(R.id.ll_table_pair)?.takeIf { it.isShown && it.childCount > 0 } }
        val details = AppStart.texts(centre)
        assertEquals("Credits then " + details, "150", details.getOrNull(details.indexOf("Credits") + 1))
    }

    /**
     * The agent gives cash coupons to Jo from the member centre's transfer row: an empty amount is refused, HK$300 is
     * given (Jo's row then shows it), and his coupon log lists the gift above what he bought, with his balance after each.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    fun cashCouponsGivenToAMemberShowInTheLog() {
        val (activity, screen) = openRow("agent@mail.example", "agent2026", R.id.ll_member_cash_coupon_transfer, "Jo Wong")
        fun amountForm(amount: String): android.app.Dialog {
            Thread.sleep(600) // the row's button ignores a second tap within half a second
            screen.view!!.findViewById<View>(R.id.rl_transfer_coupon).performClick()
            val form = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.edt_use_coupon_amount) != null } }
            assertNotNull("no amount form (${AppStart.dialogText()})", form)
            form!!.findViewById<EditText>(R.id.edt_use_coupon_amount).setText(amount)
            form.findViewById<View>(R.id.tv_confirm).performClick()
            return form
        }
        fun give(amount: String): String {
            val form = amountForm(amount)
            val answer = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== form && it.isShowing }?.let { AppStart.dialogText() } }.orEmpty()
            tapDialogButton(activity.getString(R.string.common_confirm))
            return answer
        }
        // An empty amount is refused on the form itself, which stays open, and nothing is given.
        val empty = amountForm("")
        assertEquals(activity.getString(R.string.form_invalid, activity.getString(R.string.member_cash_coupon)),
            empty.findViewById<TextView>(R.id.tv_error).takeIf { it.isShown && empty.isShowing }?.text?.toString())
        empty.dismiss()
        val given = give("300")
        assertTrue(given, given.contains("HK$300 of cash coupons was given to Jo Wong."))
        assertNotNull(AppStart.texts(screen.view).toString(), AppStart.waitFor { AppStart.texts(screen.view).takeIf { it.contains("Cash coupon: 300") } })

        activity.onBackPressedDispatcher.onBackPressed()
        val log = tapRow(activity, R.id.ll_member_cash_coupon_logs, "Given to Jo Wong")
        val texts = AppStart.waitFor { AppStart.texts(log.view).takeIf { it.contains("Bought") } } ?: AppStart.texts(log.view)
        assertTrue(texts.toString(), texts.containsAll(listOf("Your cash coupons: HK$1,700", "Amount -300, balance 1700", "Amount +2000, balance 2000"))
            && texts.indexOf("Given to Jo Wong") < texts.indexOf("Bought"))

        // The gift is taken back from its row while Jo still holds it: his balance is whole again.
        FormsTestSupport.rowOf(log.view, "Given to Jo Wong")!!.findViewById<View>(R.id.tv_transfer_cash_coupon).performClick()
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("The transfer of HK$300 to Jo Wong was cancelled.") } })
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertNotNull(AppStart.texts(log.view).toString(), AppStart.waitFor { AppStart.texts(log.view).takeIf {
            it.containsAll(listOf("Your cash coupons: HK$2,000", "Transfer to Jo Wong cancelled", "Amount +300, balance 2000")) } })
        // The log's search by entry, sent with the keyboard's search key, lists the matching entries alone.
        log.view!!.findViewById<Spinner>(R.id.spinner_search_type).setSelection(1)
        log.view!!.findViewById<EditText>(R.id.edtSearch).apply { setText("cancelled"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        assertNotNull(AppStart.texts(log.view).toString(), AppStart.waitFor { AppStart.texts(log.view).takeIf {
            "Transfer to Jo Wong cancelled" in it && "Bought" !in it } })
    }

    /**
     * The agent buys HK$2,000 of cash coupons into his cart and puts HK$1,800 of the HK$2,000 he holds against it (the
     * cart says so, not as an error): giving coupons then offers only the HK$200 left.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    fun cashCouponsPutAgainstTheCartAreNotOfferedToGive() {
        val (activity, form) = openRow("agent@mail.example", "agent2026", R.id.ll_member_cash_coupon_purchaser, "The minimum purchase is $1000")
        assertTrue(FormsTestSupport.type(form.view, "Amount (HKD)", "2000"))
        assertTrue(FormsTestSupport.tap({ form.view }, "Submit"))
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("Added to your shopping cart.") } })
        tapDialogButton(activity.getString(R.string.common_proceed))
        fun cart() = activity.supportFragmentManager.fragments.filterIsInstance<ShoppingCartViewController>().firstOrNull()?.view
        AppStart.waitFor { cart()?.findViewById<View>(R.id.tv_shopping_cart_coupon)?.takeIf { it.isShown } }!!.performClick()
        val dialog = AppStart.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }!!
        dialog.findViewById<EditText>(R.id.et_shopping_cart_coupon)!!.setText("1800")
        dialog.findViewById<View>(R.id.tv_shopping_cart_coupon_confirm)!!.performClick()
        val answer = AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("HK$1,800 of cash coupons is put against your cart.") } }
        assertTrue("$answer", answer != null && activity.getString(R.string.error) !in answer.split(" | "))
        tapDialogButton(activity.getString(R.string.common_confirm))

        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        assertNotNull(AppStart.waitFor { top(activity)?.takeIf { it is MemberCentreViewController && "HK$200" in AppStart.texts(it.view) } })
        tapRow(activity, R.id.ll_member_cash_coupon_transfer, "Cash coupons available: 200")
    }

    /** Alex's coupon log names, beside the entry that paid an order, its invoice (the entry's remark). */
    @Test
    @Config(qualifiers = "h1200dp")
    fun couponLogShowsTheRemark() {
        val (_, log) = openRow("alex@mail.example", "alex2026", R.id.ll_member_cash_coupon_logs, "Paid an order")
        assertNotNull(AppStart.texts(log.view).toString(), AppStart.waitFor { AppStart.texts(log.view).takeIf { "Remarks: INV-2301" in it } })
    }

    /** The member centre's cash coupon balance is saved to the phone as a workbook of what the agent and Jo hold. */
    @Test
    fun cashCouponBalanceIsSavedAsAWorkbook() {
        val activity = AppStart.launch().get()
        Robolectric.setupContentProvider(TestDownloads::class.java, MediaStore.AUTHORITY)
        startLoggedIn(activity, "agent@mail.example", "agent2026").navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        val row = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MemberCentreViewController>().firstOrNull()
            ?.view?.findViewById<View>(R.id.ll_member_cash_coupon_remain_record)?.takeIf { it.isShown } }
        assertNotNull("no cash coupon balance row (${AppStart.dialogText()})", row)
        row!!.performClick()
        tapDialogButton(activity.getString(R.string.common_confirm))
        val file = AppStart.waitFor { TestDownloads.saved.firstOrNull()?.takeIf { it.length() > 0 } }
        assertNotNull("nothing was saved (${AppStart.dialogText()})", file)
        val sheet = java.util.zip.ZipFile(file).use { z -> z.getInputStream(z.getEntry("xl/worksheets/sheet1.xml")).readBytes().toString(Charsets.UTF_8) }
        assertTrue(sheet, listOf("Bright Realty Agent", "2000", "Jo Wong").all { sheet.contains(">$it<") })
    }

    /** The phone's Downloads (MediaStore): each file the app inserts is written to a temporary file. */
    class TestDownloads : android.content.ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri =
            android.net.Uri.withAppendedPath(uri, saved.apply { add(java.io.File.createTempFile("download", ".bin").apply { deleteOnExit() }) }.size.toString())
        override fun openFile(uri: android.net.Uri, mode: String): android.os.ParcelFileDescriptor =
            android.os.ParcelFileDescriptor.open(saved[uri.lastPathSegment!!.toInt() - 1], android.os.ParcelFileDescriptor.parseMode(mode))
        override fun query(uri: android.net.Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: android.net.Uri) = null
        override fun delete(uri: android.net.Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<out String>?) = 0

        companion object { val saved = mutableListOf<java.io.File>() }
    }

    /** Alex's payment history lists his paid invoices, newest first (none marked unpaid, though his cart holds orders). */
    @Test
    @Config(qualifiers = "h1200dp")
    fun paymentHistoryListsThePaidInvoices() {
        val (_, screen) = openRow("alex@mail.example", "alex2026", R.id.ll_Member_PaymentHistory, "INV-2301")
        val texts = AppStart.waitFor { AppStart.texts(screen.view).takeIf { it.contains("Invoice no. INV-2288") } } ?: AppStart.texts(screen.view)
        assertTrue(texts.toString(), texts.indexOf("Invoice no. INV-2301") in 0 until texts.indexOf("Invoice no. INV-2288"))
        assertTrue("paid invoices are not marked unpaid: $texts", "Unpaid" !in texts)
    }

    /** The plan's owner (the agent) sees the cash coupons its users spent on invoices, newest first: Sam's two, not Alex's. */
    @Test
    @Config(qualifiers = "h1200dp")
    fun planOwnerSeesItsUsersCashCouponUsage() {
        val (_, screen) = openRow("agent@mail.example", "agent2026", R.id.ll_member_cash_coupon_usage_record, "Invoice no.: INV-2327")
        val texts = AppStart.waitFor { AppStart.texts(screen.view).takeIf { it.contains("Invoice no.: INV-2315") } } ?: AppStart.texts(screen.view)
        assertTrue(texts.toString(), texts.containsAll(listOf("Member ID: 1004(Sam Ho)", "Total including cash coupons: HK$820",
            "Cash coupons used: HK$500(61%)", "Paid: HK$320")) && texts.indexOf("Invoice no.: INV-2327") < texts.indexOf("Invoice no.: INV-2315")
            && "Invoice no.: INV-2301" !in texts)
        // The keyboard's done key, which sends no key event, is no search: the list stays whole.
        screen.view!!.findViewById<EditText>(R.id.edtSearch).apply { setText("INV-2327"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        assertTrue(AppStart.texts(screen.view).containsAll(listOf("Invoice no.: INV-2327", "Invoice no.: INV-2315")))
        // The search key searches by the chosen type, and the header keeps the type and the text.
        screen.view!!.findViewById<Spinner>(R.id.spinner_search_type).setSelection(1)
        screen.view!!.findViewById<EditText>(R.id.edtSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertNotNull(AppStart.texts(screen.view).toString(), AppStart.waitFor { AppStart.texts(screen.view).takeIf { "Invoice no.: INV-2315" !in it } })
        assertEquals("INV-2327", screen.view!!.findViewById<EditText>(R.id.edtSearch).text.toString())
        assertEquals(1, screen.view!!.findViewById<Spinner>(R.id.spinner_search_type).selectedItemPosition)
        // A picked date is yyyy-MM-dd, its month padded as its day.
        AppStart.waitFor(2_000) { null }
        val start = screen.view!!.findViewById<TextView>(R.id.tv_search_start_date).apply { performClick() }
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).apply {
            updateDate(2026, 0, 5); getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick() }
        assertEquals("2026-01-05", AppStart.waitFor { start.text.toString().takeIf { it != "yyyy-MM-dd" } })
    }
}
