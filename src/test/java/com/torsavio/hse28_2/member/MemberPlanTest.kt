package com.torsavio.hse28_2.member

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.ViewController.MemberCentreViewController
import com.torsavio.hse28_2.member.ViewController.MemberPlanStatisticViewController
import com.torsavio.hse28_2.member.property.viewController.MemeberPlanInfoViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.torsavio.hse28_2.member.property.viewController.MemberPropertyPlanUserAddFormViewController
import com.torsavio.hse28_2.member.property.viewController.MemberPropertyPlanContactPositionFormViewController
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewController
import com.torsavio.hse28_2.member.property.viewController.MemberPropertyRenewalFormViewController
import com.torsavio.hse28_2.property.FormsTestSupport
import com.torsavio.hse28_2.member.property.viewController.MemberPropertyPlanUserFormViewController
import com.torsavio.hse28_2.member.property.viewController.MemberPropertyPlanEditGarviNexOrCouponFormViewController
import com.torsavio.hse28_2.member.property.viewController.MemberDorleVikListViewController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pdf.PdfViewFragment

/**
 * The agent's plan (Bright Realty), from the member centre's plan rows: its info, and its statistics from the
 * plan users' listings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MemberPlanTest {

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
    private inline fun <reified T : Fragment> screen(activity: SquarefootMainActivity): T? =
        all(activity.supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isResumed }

    private fun has(v: () -> View?, vararg wanted: String) = AppStart.waitFor { AppStart.texts(v()).takeIf { t -> wanted.all { w -> t.any { it.contains(w) } } } }

    /** Logs the agent in, opens the member centre and taps its row [rowId]. */
    private fun openRow(rowId: Int): SquarefootMainActivity {
        val activity = AppStart.launch().get()
        startLoggedIn(activity, "agent@mail.example", "agent2026").navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        val row = AppStart.waitFor { screen<MemberCentreViewController>(activity)?.view?.findViewById<View>(rowId)?.takeIf { it.isShown } }
        assertNotNull("the member centre shows no plan row (${AppStart.dialogText()})", row)
        row!!.performClick()
        return activity
    }

    @Test
    fun planInfoShowsThePlan() {
        val activity = openRow(R.id.ll_Member_plan)
        val info = { screen<MemeberPlanInfoViewController>(activity)?.view }
        assertNotNull("plan info: ${AppStart.texts(info())}", has(info, "Bright Realty Bright Realty", "Plan expires on 2027-01-31", "Renew the plan"))
    }

    /** Sam, a user of the agent's plan (not its owner), sees the plan named in his centre and his own credit usage. */
    @Test
    fun planUserSeesHisPlanAndHisCreditUsage() {
        val activity = AppStart.launch().get()
        startLoggedIn(activity, "sam@mail.example", "sam2026").navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        val centre = { screen<MemberCentreViewController>(activity)?.view }
        val details = has(centre, "Plan", "Credit usage") ?: AppStart.texts(centre())
        assertTrue(details.toString(), details.getOrNull(details.indexOf("Plan") + 1) == "Bright Realty")
        // Once its details show, the centre refreshes the member's status, which the app holds empty until it answers.
        AppStart.waitFor { com.torsavio.hse28_2.basic.model.AppConfig.config.optString("login_status").takeIf { it == "1" } }
        centre()!!.findViewById<View>(R.id.ll_Member_garvinex_log).performClick()
        val usage = { screen<MemberDorleVikListViewController>(activity)?.view }
        assertNotNull("credit usage: ${AppStart.texts(usage())} (${AppStart.dialogText()})", has(usage, "Listing pushed", "Harbour View"))
        assertTrue(AppStart.texts(usage()).toString(), "Plan credits added" !in AppStart.texts(usage()))
    }

    @Test
    fun statisticsCountThePlanUsersListings() {
        val activity = openRow(R.id.ll_Member_plan_statistic)
        val stats = { screen<MemberPlanStatisticViewController>(activity)?.view }
        assertNotNull("statistics: ${AppStart.texts(stats())} (${AppStart.dialogText()})",
            has(stats, "Bright Realty", "Daily", "Bright Realty: sale listings", "listings by the plan's users"))
    }

    /** The agent's plan info, once it shows the plan. */
    private fun openPlan(): Pair<SquarefootMainActivity, () -> View?> {
        val activity = openRow(R.id.ll_Member_plan)
        val info = { screen<MemeberPlanInfoViewController>(activity)?.view }
        assertNotNull("plan info: ${AppStart.texts(info())}", has(info, "Plan expires on 2027-01-31"))
        return activity to info
    }

    /** Taps the plan info's row [title] on its title, as a finger does. */
    private fun openEntry(info: () -> View?, title: String) =
        assertTrue("no $title row in ${AppStart.texts(info())}", FormsTestSupport.tap(info, title))

    /** Taps the first shown text containing [text] under [root] (or the clickable view around it). */
    private fun tapContaining(root: View?, text: String) {
        fun views(v: View?): List<View> = if (v is ViewGroup && v.isShown) listOf<View>(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v)
        val t = views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.contains(text) }
        assertNotNull("no $text in ${AppStart.texts(root)}", t)
        generateSequence<View>(t) { it.parent as? View }.first { it.isClickable }.performClick()
        AppStart.waitFor(600) { null }
    }

    @Test
    fun planUsersAreListedAndTheOwnerAddsOne() {
        val (activity, info) = openPlan()
        openEntry(info, "Plan member")
        val users = { screen<MemberPropertyPlanUserFormViewController>(activity)?.view }
        assertNotNull("plan users: ${AppStart.texts(users())}",
            has(users, "Users: 2 of 3 places", "Bright Realty Agent (you)", "agent@mail.example · 700 credits · 1 coupons", "Sam Ho", "Add a user"))
        tapContaining(users(), "Add a user")
        val add = { screen<MemberPropertyPlanUserAddFormViewController>(activity)?.view }
        assertNotNull("add form: ${AppStart.texts(add())}", has(add, "Email"))
        // The member is invited by email: the Member ID field takes no typing.
        assertTrue(!FormsTestSupport.rowOf(add(), "Member ID")!!.findViewById<View>(R.id.formElementValue).isEnabled)
        // An email no member has is refused; a member of no plan is invited and waits to confirm.
        assertTrue(FormsTestSupport.type(add(), "Email", "nobody@mail.example"))
        add()!!.findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("No member has this member ID or email.") } })
        tapDialogButton("Confirm")
        assertTrue(FormsTestSupport.type(add(), "Email", "jo@mail.example"))
        AppStart.waitFor(700) { null }
        add()!!.findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertNotNull("${AppStart.dialogText()} / ${ShadowDialog.getLatestDialog()?.isShowing} / ${AppStart.texts(add())}",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("Jo Wong is invited") } })
        tapDialogButton("Confirm")
        assertNotNull("plan users: ${AppStart.texts(users())}", has(users, "Jo Wong", "jo@mail.example · waiting to confirm"))
    }

    @Test
    fun theOwnerGivesAUserCreditsAndTheCreditUsageListsIt() {
        val (activity, info) = openPlan()
        openEntry(info, "Plan member")
        val users = { screen<MemberPropertyPlanUserFormViewController>(activity)?.view }
        assertNotNull("plan users: ${AppStart.texts(users())}", has(users, "sam@mail.example · 200 credits"))
        assertTrue(FormsTestSupport.tap({ FormsTestSupport.rowOf(users(), "Sam Ho") }, "Adjust credits and coupons"))
        val edit = { screen<MemberPropertyPlanEditGarviNexOrCouponFormViewController>(activity)?.view }
        assertNotNull("adjust form: ${AppStart.texts(edit())}", has(edit, "sam@mail.example", "Changes take effect at once."))
        // Submitted unchanged, the form refuses it; raised from 200 to 250, the owner gives Sam 50 of his 700 credits.
        tapContaining(edit(), "Submit")
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("The credits were not changed.") } })
        ShadowDialog.getLatestDialog().dismiss()
        // More than the two hold together is cut to their total: all 700 of the owner's credits would go.
        assertTrue(FormsTestSupport.type(edit(), "sam@mail.example", "950"))
        assertNotNull("adjust form: ${AppStart.texts(edit())}", has(edit, "(+700 credits)", "900"))
        assertTrue(FormsTestSupport.type(edit(), "sam@mail.example", "250"))
        tapContaining(edit(), "Submit")
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("50 credits were moved.") } })
        tapDialogButton("Confirm")
        assertNotNull("plan users: ${AppStart.texts(users())}", has(users, "sam@mail.example · 250 credits", "agent@mail.example · 650 credits"))
        activity.onBackPressedDispatcher.onBackPressed()
        openEntry(info, "Credit usage")
        val usage = { screen<MemberDorleVikListViewController>(activity)?.view }
        assertNotNull("credit usage: ${AppStart.texts(usage())} (${AppStart.dialogText()})",
            has(usage, "Credits moved", "From member 1002", "To member 1004", "250", "650", "Listing pushed", "Harbour View", "Sam Ho"))
    }

    @Test
    fun contactPositionsAreSavedAndReadBack() {
        val (activity, info) = openPlan()
        val contacts = { screen<MemberPropertyPlanContactPositionFormViewController>(activity)?.view }
        openEntry(info, "Contact persons and positions")
        assertNotNull("contacts: ${AppStart.texts(contacts())}", has(contacts, "David Chan", "May Ho", "Keith Lee"))
        val hide = { name: String -> FormsTestSupport.rowOf(contacts(), name)!!.findViewById<CheckBox>(R.id.cb_hide) }
        assertTrue("Keith Lee is hidden in the data", hide("Keith Lee").isChecked)
        hide("May Ho").performClick()
        contacts()!!.findViewById<View>(R.id.tv_submit).performClick()
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("The contacts' positions were saved.") } })
        tapDialogButton("Confirm")
        AppStart.waitFor { if (contacts() == null) true else null }
        AppStart.waitFor(600) { null } // the row ignores a second tap within half a second of the first
        openEntry(info, "Contact persons and positions")
        assertNotNull("contacts again: ${AppStart.texts(contacts())}", has(contacts, "May Ho"))
        assertTrue("May Ho is hidden once saved", hide("May Ho").isChecked)
    }

    @Test
    fun renewalIsChosenAndSignedButNotPaid() {
        val (activity, info) = openPlan()
        openEntry(info, "Renew the plan")
        val renewal = { screen<MemberPropertyRenewalFormViewController>(activity)?.view }
        assertNotNull("renewal: ${AppStart.texts(renewal())}", has(renewal, "Choose a renewal option", "12 months", "6 months"))
        // Submitting without a package chosen is refused by the form.
        tapContaining(renewal(), "Submit")
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("Some fields are missing") } })
        ShadowDialog.getLatestDialog().dismiss()
        tapContaining(renewal(), "12 months")
        tapContaining(renewal(), "Submit")
        assertNotNull("renewal chosen: ${AppStart.texts(renewal())}", has(renewal, "Selected renewal option", "I agree to the renewal terms"))
        tapContaining(renewal(), "I agree to the renewal terms")
        tapContaining(renewal(), "Submit")
        // Signed, its invoice waits in the cart: the plan is not renewed until the store takes the payment.
        assertNotNull("renewal signed: ${AppStart.texts(renewal())}", has(renewal, "Go to the shopping cart"))
        // Its invoice (posted for) opens as a PDF, whose bytes the page's share button sends; Back returns to the renewal.
        tapContaining(renewal(), "Invoice")
        val invoice = AppStart.waitFor { screen<PdfViewFragment>(activity)?.let { PdfViewFragment::class.java.getDeclaredField("mPdfBytes").apply { isAccessible = true }.get(it) as ByteArray? } }
        val text = invoice?.toString(Charsets.ISO_8859_1).orEmpty()
        assertTrue(text.take(40), text.startsWith("%PDF") && "Total: HK$12,000" in text)
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("Back left the invoice open", AppStart.waitFor { renewal()?.takeIf { screen<PdfViewFragment>(activity) == null } })
        // The cart opens over the renewal, and Back returns to the renewal, then to the plan info.
        tapContaining(renewal(), "Go to the shopping cart")
        assertNotNull("no cart", AppStart.waitFor { screen<ShoppingCartViewController>(activity) })
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("Back left the cart open", AppStart.waitFor { renewal()?.takeIf { screen<ShoppingCartViewController>(activity) == null } })
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("plan info: ${AppStart.texts(info())}", has(info, "Plan expires on 2027-01-31"))
        assertTrue("a tapped row shows no value: ${AppStart.texts(info())}", "true" !in AppStart.texts(info()))
    }
}
