package com.torsavio.hse28_2.member

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.home.controller.HomeViewController
import com.torsavio.hse28_2.member.ViewController.MemberCentreViewController
import com.torsavio.hse28_2.member.ViewController.MemberDeleteFormViewController
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewController
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewController
import com.torsavio.hse28_2.property.FormsTestSupport
import com.torsavio.hse28_2.property.controller.PropertyChangeLogListFragment
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The member centre, opened by its link once Alex has logged in: his details (name, plan, credits, cash
 * coupons) and his listings' count; its shopping cart row opens his cart. Logged out, it asks to log in; so it does
 * after its logout. The profile's delete-account row opens its form, which deletes the account with the emailed code.
 * Its change-log row lists the owner's actions on his listings.
 */
@RunWith(RobolectricTestRunner::class)
class MemberCentreTest {

    private fun centre(activity: SquarefootMainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MemberCentreViewController>().firstOrNull()

    @Test
    fun centreShowsTheMemberAndItsRowOpensTheCart() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        home.navigationDelegate.openUrl("https://www.primary.example/en/member/center")

        val table = AppStart.waitFor { centre(activity)?.view?.findViewById<ViewGroup>(R.id.ll_table_pair)?.takeIf { it.childCount > 0 && it.isShown } }
        assertNotNull("the member centre showed no details (${AppStart.dialogText()})", table)
        val details = AppStart.texts(table)
        assertTrue("details: $details", details.containsAll(
            listOf("Name", "Alex Chan", "Plan", "No plan", "Credits", "150", "Cash coupons", "HK$300")))
        val view = centre(activity)!!.requireView()
        assertEquals("4", view.findViewById<TextView>(R.id.tv_property_count)!!.text.toString())
        // The centre's link again returns to this centre: no second one stacks over it (its rows would open behind it).
        home.navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        AppStart.waitFor(2_000) { null }
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is MemberCentreViewController })

        view.findViewById<View>(R.id.ll_Member_ShoppingCart)!!.performClick()
        assertEquals("HK$600", AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<ShoppingCartViewController>().firstOrNull()
                ?.view?.findViewById<TextView>(R.id.tv_shopping_cart_total)?.text?.toString()?.takeIf { it.isNotEmpty() }
        })
    }

    /** Alex's (1001) listings in the backend replacement's data. */
    private fun alexsListings() = java.io.InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8)
        .use { com.google.gson.JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.filter { it["user_id"].asString == "1001" }

    /** The my-listings list last opened. */
    private fun myList(activity: SquarefootMainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<com.torsavio.hse28_2.property.controller.PropertyListFragment>().lastOrNull()?.view

    /** The member centre's link asks to log in (offering no logout), and Confirm opens the login screen. */
    private fun centreAsksToLogIn(activity: SquarefootMainActivity, home: HomeViewController) {
        home.navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        val prompt = AppStart.waitFor { AppStart.dialogText().takeIf { it.contains(activity.getString(R.string.member_please_login)) } }
        assertNotNull("no login prompt (${AppStart.dialogText()})", prompt)
        assertFalse("the prompt offers to log out: $prompt", prompt!!.contains(activity.getString(R.string.member_logout)))
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertNotNull("the login screen did not open",
            AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MemberLoginViewController>().firstOrNull()?.takeIf { it.isResumed } })
    }

    @Test
    fun loggedOutCentreAsksToLogIn() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        centreAsksToLogIn(activity, home!!)
    }

    /** Logging out from the centre closes it, and its link then asks to log in. */
    @Test
    fun afterLogoutTheCentreAsksToLogIn() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        home.navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        // the centre's logout row acts once the centre has read the member's status
        val logout = AppStart.waitFor { centre(activity)?.view?.findViewById<View>(R.id.ll_Member_Logout)?.takeIf { it.isShown && AppConfig.config.optString("login_status") == "1" } }
        assertNotNull("no logout row (${AppStart.dialogText()})", logout)
        logout!!.performClick()
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertNotNull("the centre stayed open", AppStart.waitFor { if (centre(activity) == null) true else null })
        centreAsksToLogIn(activity, home)
    }

    /**
     * The profile's delete-account row (the centre's edit link) opens its form: Send code emails a code, a wrong code is
     * refused, the emailed one deletes Alex, whom the centre then logs out and who can no longer log in.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp") // the form shows over the profile, all its rows on the screen
    fun deleteAccountRefusesAWrongCodeAndDeletesWithTheEmailedOne() {
        val activity = AppStart.launch().get()
        startLoggedIn(activity).navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        val edit = AppStart.waitFor { centre(activity)?.view?.findViewById<View>(R.id.tv_member_center_edit)?.takeIf { it.isShown } }
        assertNotNull("no edit link (${AppStart.dialogText()})", edit)
        edit!!.performClick()
        val profile = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MemberProfileViewController>()
            .lastOrNull()?.takeIf { p -> AppStart.texts(p.view).any { it.contains("alex@mail.example") } } }
        assertNotNull("the profile did not load (${AppStart.dialogText()})", profile)
        profile!!.recyclerView.scrollToPosition(profile.recyclerView.adapter!!.itemCount - 1)
        assertTrue("no delete-account row: ${AppStart.texts(profile.view)}", FormsTestSupport.tap({ profile.view }, "Delete account"))
        val form = { activity.supportFragmentManager.fragments.filterIsInstance<MemberDeleteFormViewController>().lastOrNull()?.view }
        assertTrue("no Send code: ${AppStart.texts(form())}", FormsTestSupport.tap(form, "Send code"))
        assertNotNull("no code sent: ${AppStart.dialogText()}",
            AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("A verification code was sent to alex@mail.example.") } })
        tapDialogButton("Confirm")
        // Send code turns white with its word in red: the word shows on it.
        val send = FormsTestSupport.viewWithText(form(), "Send code") as TextView
        assertTrue("Send code's word does not show", send.currentTextColor != (send.background as? android.graphics.drawable.ColorDrawable)?.color)
        for ((code, answer) in listOf("1234567890" to "The verification code is wrong.",
                BackendServer.deletionCodeSentTo("alex@mail.example")!! to "Your account was deleted.")) {
            AppStart.waitFor(600) { null } // the button takes one tap in half a second
            assertTrue("no code field: ${AppStart.texts(form())}", FormsTestSupport.type(form(), "Email verification code", code))
            assertTrue("no Delete account: ${AppStart.texts(form())}", FormsTestSupport.tap(form, "Delete account"))
            assertNotNull("not \"$answer\": ${AppStart.dialogText()}", AppStart.waitFor { AppStart.dialogText().takeIf { it.contains(answer) } })
            tapDialogButton("Confirm")
        }
        assertNotNull("the centre did not log out", AppStart.waitFor { if (centre(activity) == null) true else null })
        startLoggedIn(activity, result = "The login name or password is wrong.")
    }

    /** Alex's own listings open on his sales; their sale / rent menu's rent choice lists his rent listing. */
    @Test
    fun myListingsSwitchFromSaleToRent() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        val (rent, sale) = alexsListings().partition { it["buyRent"].asString == "rent" }
        home.navigationDelegate.openUrl("https://www.primary.example/en/member/propertyMyList")
        val screen = { activity.window.decorView }
        assertTrue("no sale / rent menu: ${AppStart.texts(screen())}", FormsTestSupport.tap(screen, "For sale (${sale.size})"))
        assertTrue(FormsTestSupport.tap(screen, "For rent (${rent.size})"))
        assertNotNull("his rent listing is not listed: ${AppStart.texts(myList(activity))}", AppStart.waitFor {
            AppStart.texts(myList(activity)).takeIf { t -> rent.all { it["title"].asString in t } && sale.none { it["title"].asString in t } } })
    }

    /** Alex opens his shop unit from his listings and deletes it; back in the list, it is gone and his other sales stay. */
    @Test
    fun myListingsDropADeletedListing() {
        val activity = AppStart.launch().get()
        startLoggedIn(activity).navigationDelegate.openUrl("https://www.primary.example/en/member/propertyMyList")
        val (gone, kept) = alexsListings().filter { it["buyRent"].asString == "buy" }.map { it["title"].asString }
            .partition { it == "Central Crest spacious shop unit" }
        assertTrue("his shop unit is not listed: ${AppStart.texts(myList(activity))}", FormsTestSupport.tap({ myList(activity) }, gone[0]))
        val page = { activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>()
            .firstOrNull { it.isResumed && !it.actionHost.isBusy }?.view }
        assertTrue("no Delete: ${AppStart.texts(page())}", FormsTestSupport.tap(page, activity.getString(R.string.owner_delete)))
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertNotNull("still listed: ${AppStart.texts(myList(activity))}", AppStart.waitFor {
            AppStart.texts(myList(activity)).takeIf { t -> gone[0] !in t && kept.any { it in t } } })
        // the counts leave it out: his sales' menu, then the member centre's My listings
        assertNotNull("the menu still counts it: ${AppStart.texts(activity.window.decorView)}",
            AppStart.waitFor { AppStart.texts(activity.window.decorView).takeIf { "For sale (${kept.size})" in it } })
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        assertEquals("${alexsListings().size - 1}", AppStart.waitFor {
            centre(activity)?.view?.findViewById<TextView>(R.id.tv_property_count)?.text?.toString()?.takeIf { it.isNotEmpty() } })
    }

    /** Logged out, the my-listings link asks to log in, and Confirm opens the login screen; once Alex logs in there, his listings are listed. */
    @Test
    fun loggedOutMyListingsAskToLogIn() {
        val activity = AppStart.launch().get()
        AppStart.waitFor { AppStart.home(activity) }!!.navigationDelegate.openUrl("https://www.primary.example/en/member/propertyMyList")
        assertNotNull("no login prompt (${AppStart.dialogText()})", AppStart.waitFor { AppStart.dialogText().takeIf { it.contains("Please log in first.") } })
        tapDialogButton(activity.getString(R.string.common_confirm))
        val login = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MemberLoginViewController>().firstOrNull()?.takeIf { it.isResumed } }
        assertNotNull("the login screen did not open", login)
        submitLogin(login!!.requireView(), "alex@mail.example", "alex2026")
        val sale = alexsListings().filter { it["buyRent"].asString == "buy" }.map { it["title"].asString }
        assertNotNull("his listings are not listed: ${AppStart.texts(myList(activity))}", AppStart.waitFor { AppStart.texts(myList(activity)).takeIf { t -> sale.any { it in t } } })
    }

    /** Alex hides his listing 1020 on its page; the centre's change-log row then lists that change first. */
    @Test
    fun changeLogRowListsAnOwnerAction() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        home.navigationDelegate.openUrl("https://www.primary.example/en/property/detail/1020")
        val page = { activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>().firstOrNull()?.view }
        assertTrue("no Hide: ${AppStart.texts(page())}", FormsTestSupport.tap(page, activity.getString(R.string.property_owner_hidden)))
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertNotNull("not hidden: ${AppStart.texts(page())}", AppStart.waitFor {
            AppStart.texts(page()).takeIf { activity.getString(R.string.detail_owner_status, "Hidden") in it } })

        home.navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        // the change log opens for a member once the centre has read the member's status
        val row = AppStart.waitFor { centre(activity)?.view?.findViewById<View>(R.id.ll_Member_Property_change_log)?.takeIf { it.isShown && AppConfig.config.optString("login_status") == "1" } }
        assertNotNull("no change-log row (${AppStart.dialogText()})", row)
        row!!.performClick()
        val log = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<PropertyChangeLogListFragment>().firstOrNull()
            ?.recyclerView?.getChildAt(1)?.let { AppStart.texts(it) }?.takeIf { "1020" in it } }
        assertNotNull("no change listed (${AppStart.dialogText()})", log)
        assertTrue("first change: $log", "Hidden" in log!!)
        // (its search field is shown above the list)
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<com.torsavio.hse28_2.property.controller.PropertyChangeLogViewController>().first().requireView()
        val (field, list) = listOf(R.id.edtSearch, R.id.PropertyChangeLogListFragment).map { IntArray(2).also { xy -> screen.findViewById<View>(it).getLocationOnScreen(xy) }[1] }
        assertTrue("search field at $field, list at $list", screen.findViewById<View>(R.id.edtSearch).isShown && field < list)
        // the change's row opens the listing's page over the log
        activity.supportFragmentManager.fragments.filterIsInstance<PropertyChangeLogListFragment>().first().recyclerView!!.getChildAt(1).performClick()
        assertNotNull("the listing did not open (${AppStart.dialogText()})", AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>()
                .firstOrNull { it.id == R.id.property_change_log_fragment_container && it.view?.isShown == true && "Your listing: Hidden" in AppStart.texts(it.view) } })
    }
}
