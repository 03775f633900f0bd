package com.torsavio.hse28_2.furniture

import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.controller.commentlist.CommentListFragment
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetailHtmlViewController
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController
import com.torsavio.hse28_2.furniture.Controller.FurnitureListViewController
import com.torsavio.hse28_2.member.startLoggedIn
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A tap on a row opens the piece's detail: its pictures, price, title and description, and its seller's contact. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class FurnitureDetailTest {

    // Each test starts from (and leaves behind) the data set's pieces.
    @Before
    @After
    fun restorePieces() = backend.FurnitureApi.reset()


    @Test
    fun aRowOpensThePiecesDetailWithItsPicturesPriceAndSeller() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")
        // The first row is the newest VIP piece: its row is tapped once the list shows it.
        val piece = Furnitures.pieces().sortedWith(compareBy({ !it["vip"].asBoolean }, { Furnitures.negDate(it) })).first()
        val row = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureListViewController>().firstOrNull()?.recyclerView
                ?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { piece["title"].asString in AppStart.texts(it) } }
        }
        assertNotNull("the furniture list does not show ${piece["title"]}: ${Furnitures.listTexts(activity)} ${AppStart.dialogText()}", row)
        row!!.performClick()

        val price = "$" + "%,d".format(piece["price"].asLong)
        val detail = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureDetail_ViewController>().firstOrNull()?.view
                ?.takeIf { v -> AppStart.texts(v).let { it.contains(price) && it.contains(piece["desc"].asString) } }
        }
        assertNotNull("the detail of ${piece["title"]} did not show its price $price and description: " +
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureDetail_ViewController>().firstOrNull()?.view?.let { AppStart.texts(it) }, detail)
        val texts = AppStart.texts(detail)
        assertNotNull("title or picture count missing: $texts", texts.takeIf { piece["title"].asString in it && "1/${piece["pics"].asInt}" in it })

        // "Contact the seller" scrolls to the seller's contact: name and phone number.
        detail!!.findViewById<android.view.View>(R.id.tv_detail_contact_seller).performClick()
        val contact = AppStart.waitFor { AppStart.texts(detail).firstOrNull { it.startsWith(piece["contact"].asString) && piece["phone"].asString in it } }
        assertNotNull("the seller's contact is not shown: ${AppStart.texts(detail)}", contact)

        // Share offers the piece's title and price to the apps that share text.
        detail.findViewById<android.view.View>(R.id.ll_detail_share).performClick()
        val shared = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity
            ?.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)?.getStringExtra(android.content.Intent.EXTRA_TEXT)
        assertNotNull("the piece was not shared: $shared", shared?.takeIf { piece["title"].asString in it && price in it })
    }

    @Test
    fun aMemberLeavesAMessageToAnotherMembersSeller() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        // Alex (1001) writes to the seller of another member's piece that is for sale.
        val piece = Furnitures.pieces().first { it["user_id"].asString != "1001" && !it["sold"].asBoolean && it["hidden"]?.asBoolean != true }
        home.navigationDelegate.openUrl("https://www.primary.example/en/furniture/detail/" + piece["id"].asString)
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val list = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<FurnitureDetail_ViewController>().firstOrNull()?.recyclerView
                ?.takeIf { piece["title"].asString in AppStart.texts(it) }
        }
        assertNotNull("the detail of ${piece["title"]} was not shown", list)
        val leave = FurnitureUser.onFormRow(list!!) { v -> v.takeIf { it.id == R.id.linear_leave_message && it.isShown } }
        assertNotNull("no leave-a-message row: ${AppStart.texts(list)}", leave)
        leave!!.performClick()

        val form = AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<InputForm_ViewController>().firstOrNull()
            ?.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.input_form_recyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        assertNotNull("the message form was not opened: ${AppStart.dialogText()}", form)
        FurnitureUser.type(form!!, activity.getString(R.string.contactInfo_phone), "91234567")
        // The form's verification widget (the Turnstile stand-in) enables the toolbar's submit.
        val submit = AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<InputForm_ViewController>().first()
            .view?.findViewById<android.view.View>(R.id.tv_tool_bar_submit)?.takeIf { it.isEnabled } }
        assertNotNull("the form's submit stayed disabled", submit)
        submit!!.performClick()
        assertTrue("no confirmation asked", FurnitureUser.confirm())
        val sent = "Your message has been sent to ${piece["contact"].asString}."
        assertNotNull("answer: ${AppStart.dialogText()}", AppStart.waitFor { AppStart.dialogText().takeIf { sent in it } })
    }

    @Test
    fun moreItemsFromThisSellerListsTheSellersPieces() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)
        // Alex opens Jo's (1003) piece, then the seller's other pieces from its detail.
        val piece = Furnitures.pieces().first { it["user_id"].asString == "1003" && !it["sold"].asBoolean && it["hidden"]?.asBoolean != true }
        home.navigationDelegate.openUrl("https://www.primary.example/en/furniture/detail/" + piece["id"].asString)
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val detail = AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<FurnitureDetail_ViewController>().firstOrNull()
            ?.takeIf { d -> d.recyclerView?.let { piece["title"].asString in AppStart.texts(it) } == true } }
        assertNotNull("the detail of ${piece["title"]} was not shown", detail)
        val more = FurnitureUser.onFormRow(detail!!.recyclerView!!) { v -> v.takeIf { it.id == R.id.detail_contact_more && it.isShown } }
        assertNotNull("no more-items row: ${AppStart.texts(detail.recyclerView)}", more)
        more!!.performClick()

        // The seller's list opens over the detail with Jo's pieces, and none of another member's.
        val (jos, others) = Furnitures.pieces().partition { it["user_id"].asString == "1003" }.toList().map { l -> l.map { it["title"].asString } }
        val list = AppStart.waitFor { all(detail.childFragmentManager).filterIsInstance<FurnitureListViewController>().firstOrNull()?.view
            ?.takeIf { v -> AppStart.texts(v).let { t -> t.any { it in jos } && t.none { it in others } } } }
        assertNotNull("the seller's list did not show Jo's pieces alone: ${all(detail.childFragmentManager).map { AppStart.texts(it.view) }}", list)
    }

    @Test
    fun theSellersMessagesListOfAPieceComesBackAfterTheScreenIsRemade() {
        val launched = AppStart.launch()
        val activity = launched.get()
        startLoggedIn(activity).navigationDelegate.openUrl("https://www.primary.example/en/furniture/detail/701")
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val list = AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<FurnitureDetail_ViewController>().firstOrNull()?.recyclerView?.takeIf { "Three-seat sofa" in AppStart.texts(it) } }
        assertNotNull("Alex's piece 701 was not shown", list)
        FurnitureUser.onFormRow(list!!) { v -> v.takeIf { it.id == R.id.linear_owner_check_msg && it.isShown } }!!.performClick()
        assertNotNull(AppStart.waitFor { all(activity.supportFragmentManager).filterIsInstance<CommentListFragment>().firstOrNull()?.takeIf { it.isResumed } })
        // A rotation or a return after the process was ended makes the list again.
        launched.recreate()
        assertNotNull(AppStart.waitFor { all(launched.get().supportFragmentManager).filterIsInstance<CommentListFragment>().firstOrNull()?.takeIf { it.isResumed } })
    }

    @Test
    fun anSmsLinkWithoutAMessageOpensTheMessagesOnItsNumber() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")
        // The list keeps a piece's web page beside it; a link that the page follows reaches its client.
        val page = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<FurnitureDetailHtmlViewController>().firstOrNull()?.takeIf { it.isAdded } }
        assertNotNull("the list's web page was not added", page)
        assertTrue(page!!.webClient.shouldOverrideUrlLoading(page.webView, "sms:61234567"))
        val sms = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_SENDTO, sms?.action)
        assertEquals("sms:61234567", sms.dataString)
        // A message is decoded once: its % and + stay as written.
        assertTrue(page.webClient.shouldOverrideUrlLoading(page.webView, "sms:61234567?body=50%25+off"))
        assertEquals("50% off", org.robolectric.Shadows.shadowOf(activity).nextStartedActivity?.getStringExtra("sms_body"))
        // A phone link opens the dialer on its number, with no call permission given.
        assertTrue(page.webClient.shouldOverrideUrlLoading(page.webView, "tel:61234567"))
        assertEquals("tel:61234567", org.robolectric.Shadows.shadowOf(activity).nextStartedActivity?.takeIf { it.action == android.content.Intent.ACTION_DIAL }?.dataString)
    }
}
