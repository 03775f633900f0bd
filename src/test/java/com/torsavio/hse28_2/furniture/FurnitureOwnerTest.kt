package com.torsavio.hse28_2.furniture

import android.Manifest
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController
import com.torsavio.hse28_2.furniture.Controller.FurnitureForm_ViewController
import com.torsavio.hse28_2.furniture.Controller.FurnitureListViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The owner's buttons on the detail of their own piece: push, sold, delete, and edit through the form. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class FurnitureOwnerTest {

    // Each test starts from (and leaves behind) the data set's pieces.
    @Before
    @After
    fun restorePieces() = backend.FurnitureApi.reset()


    /** Alex logs in, opens the furniture list and the detail of one of his pieces (its row tapped). */
    private fun openOwnDetail(activity: SquarefootMainActivity, title: String): FurnitureDetail_ViewController {
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        assertTrue("the member could not log in", FurnitureUser.logIn(activity))
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")
        val title = AppStart.waitFor { listed(activity, title) }
        assertNotNull("the piece is not listed: ${Furnitures.listTexts(activity)}", title)
        row(title!!).performClick()
        val detail = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureDetail_ViewController>().firstOrNull()
                ?.takeIf { d -> d.view?.findViewById<View>(R.id.fl_owner)?.isShown == true }
        }
        assertNotNull("the detail shows no owner buttons: ${AppStart.dialogText()}", detail)
        return detail!!
    }

    /**
     * The shown title [title] in a row of the furniture list, the list scrolled to it. The list is looked up again on each
     * call: while it loads (again), its views may be made anew.
     */
    private fun listed(activity: SquarefootMainActivity, title: String): android.widget.TextView? =
        activity.supportFragmentManager.fragments.filterIsInstance<FurnitureListViewController>().firstOrNull()?.recyclerView?.let { list ->
            FurnitureUser.onFormRow(list) { v -> (v as? android.widget.TextView)?.takeIf { it.isShown && it.text?.toString() == title } }
        }

    private fun row(view: View): View = if (view.parent is RecyclerView) view else row(view.parent as View)

    private fun ownerButton(detail: FurnitureDetail_ViewController, id: Int): Button? =
        AppStart.waitFor { detail.view?.findViewById<Button>(id)?.takeIf { it.isShown && it.isEnabled } }

    @Test
    fun theOwnerPushesAPieceMarksItSoldAndDeletesIt() {
        val activity = AppStart.launch().get()
        // Alex's newest piece for sale, listed near the top.
        val piece = Furnitures.pieces().sortedBy { Furnitures.negDate(it) }.first { it["user_id"].asString == "1001" && !it["sold"].asBoolean && !it["vip"].asBoolean }
        val title = piece["title"].asString
        val detail = openOwnDetail(activity, title)
        // The owner's buttons stand apart (side by side or a row lower).
        val owner = detail.requireView().findViewById<android.view.ViewGroup>(R.id.fl_owner)
        assertTrue((1 until owner.childCount).all { i -> owner.getChildAt(i).let { b -> b.left > owner.getChildAt(i - 1).right || b.top > owner.getChildAt(i - 1).bottom } })

        // Push: the detail reloads with one push less on its button.
        val pushButton = ownerButton(detail, R.id.owner_push)
        assertNotNull("push is not offered", pushButton)
        val pushes = pushButton!!.text.toString()
        pushButton.performClick()
        assertTrue(FurnitureUser.confirm())
        val pushed = AppStart.waitFor { detail.view?.findViewById<Button>(R.id.owner_push)?.text?.toString()?.takeIf { it != pushes } }
        assertNotNull("the push count did not go down from $pushes", pushed)
        assertTrue("$pushes then $pushed", Regex("\\d+").find(pushed!!)!!.value.toInt() == Regex("\\d+").find(pushes)!!.value.toInt() - 1)

        // Sold: the detail reloads marked sold.
        ownerButton(detail, R.id.owner_toogleSold)!!.performClick()
        assertTrue(FurnitureUser.confirm())
        assertNotNull("the piece is not shown sold", AppStart.waitFor { detail.view?.findViewById<View>(R.id.detail_master_tv_sold)?.takeIf { it.isShown } })

        // Delete: the detail closes and the list, shown again from its top, no longer has the piece.
        ownerButton(detail, R.id.owner_delete)!!.performClick()
        assertTrue(FurnitureUser.confirm())
        assertNotNull("the detail stayed open", AppStart.waitFor { detail.isAdded.not().takeIf { it } })
        val gone = AppStart.waitFor { Furnitures.listTexts(activity).takeIf { it.isNotEmpty() && title !in it } }
        assertNotNull("the deleted piece is still listed: ${Furnitures.listTexts(activity)}", gone)
    }

    /** The title every row of the furniture list shows, from its top (the footer has none). */
    private fun rowTitles(activity: SquarefootMainActivity): List<String> {
        val list = activity.supportFragmentManager.fragments.filterIsInstance<FurnitureListViewController>().first().recyclerView!!
        return (0 until list.adapter!!.itemCount).mapNotNull { p ->
            list.scrollToPosition(p)
            AppStart.waitFor(200) { null }
            list.findViewHolderForAdapterPosition(p)?.itemView?.findViewById<android.widget.TextView>(R.id.tv_item_title)?.text?.toString()
        }
    }

    @Test
    fun aBumpFromItsRowListsEachPieceOnce() {
        val activity = AppStart.launch().get()
        val piece = Furnitures.pieces().sortedBy { Furnitures.negDate(it) }.first { it["user_id"].asString == "1001" && !it["sold"].asBoolean && !it["vip"].asBoolean }
        val title = piece["title"].asString
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        assertTrue("the member could not log in", FurnitureUser.logIn(activity))
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")
        // Another of his pieces is bumped first, the same day.
        val older = Furnitures.pieces().first { it["user_id"].asString == "1001" && !it["sold"].asBoolean && !it["vip"].asBoolean && it != piece }
        row(AppStart.waitFor { listed(activity, older["title"].asString) }!!).findViewById<Button>(R.id.owner_push).performClick()
        assertTrue(FurnitureUser.confirm())
        assertNotNull(AppStart.waitFor { listed(activity, older["title"].asString)?.let { row(it).findViewById<android.widget.TextView>(R.id.tv_item_modifiedtime) }?.takeIf { it.text.toString() != older["date"].asString } })
        row(AppStart.waitFor { listed(activity, title) }!!).findViewById<Button>(R.id.owner_push).performClick()
        assertTrue(FurnitureUser.confirm())
        // The list reloads: the piece's row shows the bump's date.
        assertNotNull("the list was not reloaded", AppStart.waitFor {
            listed(activity, title)?.let { row(it).findViewById<android.widget.TextView>(R.id.tv_item_modifiedtime) }?.takeIf { it.text.toString() != piece["date"].asString }
        })
        val all = Furnitures.pieces().map { it["title"].asString }.sorted()
        assertEquals(all, rowTitles(activity).sorted())
        // The last bumped heads the pieces after the VIP ones.
        assertEquals(title, rowTitles(activity).first { t -> Furnitures.pieces().none { it["title"].asString == t && it["vip"].asBoolean } })

        // A piece opened and closed again (Back) leaves the list as it was.
        val shown = rowTitles(activity)
        row(listed(activity, title)!!).performClick()
        assertNotNull(AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<FurnitureDetail_ViewController>().firstOrNull()?.takeIf { it.view?.isShown == true } })
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("the detail stayed open", AppStart.waitFor { activity.supportFragmentManager.fragments.none { it is FurnitureDetail_ViewController }.takeIf { it } })
        assertEquals(shown, rowTitles(activity))
    }

    @Test
    fun theOwnerEditsThePriceThroughTheFormAndTheDetailShowsIt() {
        val activity = AppStart.launch().get()
        // The form opens once the app may read the member's photos (the system's permission).
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val piece = Furnitures.pieces().first { it["user_id"].asString == "1001" && !it["sold"].asBoolean && !it["vip"].asBoolean }
        val detail = openOwnDetail(activity, piece["title"].asString)
        ownerButton(detail, R.id.owner_edit)!!.performClick()

        // The form holds the piece's values; the price is changed and the form sent.
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureForm_ViewController>().firstOrNull()
                ?.takeIf { f -> f.view?.let { AppStart.texts(it) }?.contains(Furnitures.category(piece)) == true }
        }
        assertNotNull("the edit form does not show the piece's category: ${AppStart.dialogText()}", form)
        assertNotNull("the edit form does not hold the piece's title",
            FurnitureUser.onFormRow(form!!.recyclerView) { v -> (v as? android.widget.EditText)?.takeIf { it.text.toString() == piece["title"].asString } })
        FurnitureUser.type(form!!.recyclerView, form.getString(R.string.furniture_form_price), "999")
        form.requireView().findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertTrue("no confirmation: ${AppStart.dialogText()}", FurnitureUser.confirm())
        assertNotNull("the piece was not updated: ${AppStart.dialogText()}", AppStart.waitFor { AppStart.dialogText().takeIf { "Your item is updated." in it } })
        assertTrue(FurnitureUser.confirm())

        // Back on the detail, reloaded with the new price.
        val shown = AppStart.waitFor { detail.view?.let { AppStart.texts(it) }?.takeIf { "$999" in it } }
        assertNotNull("the detail does not show the new price: ${detail.view?.let { AppStart.texts(it) }}", shown)
    }
    @Test
    fun theOwnerHidesAPieceFromItsRowShowsItAgainAndRenewsIt() {
        val activity = AppStart.launch().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val piece = Furnitures.pieces().first { it["user_id"].asString == "1001" && !it["sold"].asBoolean && !it["vip"].asBoolean }
        val title = piece["title"].asString
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        assertTrue("the member could not log in", FurnitureUser.logIn(activity))
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")
        // The piece's row in the list (found again after each reload), and a view in it.
        fun <T : View> inRow(id: Int, match: (T) -> Boolean = { true }): T? =
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureListViewController>().firstOrNull()?.recyclerView?.let { list ->
                FurnitureUser.onFormRow(list) { v -> (v as? android.widget.TextView)?.takeIf { it.isShown && it.text?.toString() == title } }
                    ?.let { row(it).findViewById<T>(id) }?.takeIf { it.isShown && match(it) }
            }

        // Hide: the row is marked hidden; Show: the mark goes.
        AppStart.waitFor { inRow<Button>(R.id.owner_toogleHidden) { it.isEnabled } }!!.performClick()
        assertTrue(FurnitureUser.confirm())
        assertNotNull("the row is not marked hidden", AppStart.waitFor { inRow<View>(R.id.tv_hidden) })
        inRow<Button>(R.id.owner_toogleHidden)!!.performClick()
        assertTrue(FurnitureUser.confirm())
        assertNotNull("the row is still marked hidden", AppStart.waitFor { (inRow<View>(R.id.tv_hidden) == null && inRow<View>(R.id.fl_owner) != null).takeIf { it } })

        // Renew for 30 more days through the form: the row shows the new end date.
        inRow<Button>(R.id.owner_renew) { it.isEnabled }!!.performClick()
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureForm_ViewController>().firstOrNull()
                ?.takeIf { it.hasFormBuilder() && (it.recyclerView.adapter?.itemCount ?: 0) > 0 }
        }
        assertNotNull("the renew form was not shown: ${AppStart.dialogText()}", form)
        FurnitureUser.tap(form!!.recyclerView, "Standard, 30 days")
        FurnitureUser.tap(form.recyclerView, form.getString(R.string.furniture_form_tNc_agree).format(""))
        form.requireView().findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertTrue("no confirmation: ${AppStart.dialogText()}", FurnitureUser.confirm())
        val end = java.time.LocalDate.parse(piece["expires"].asString).plusDays(30).toString()
        assertNotNull("the piece was not renewed: ${AppStart.dialogText()}", AppStart.waitFor { AppStart.dialogText().takeIf { "renewed until $end" in it } })
        assertTrue(FurnitureUser.confirm())
        val shown = AppStart.waitFor { inRow<android.widget.TextView>(R.id.tv_ower_expiry) { end in it.text.toString() } }
        assertNotNull("the row does not show the new end date $end: ${Furnitures.listTexts(activity)}", shown)
    }
    @Test
    fun theOwnerCopiesAPieceUnderANewTitleAndBothAreListed() {
        val activity = AppStart.launch().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val piece = Furnitures.pieces().sortedBy { Furnitures.negDate(it) }.first { it["user_id"].asString == "1001" && !it["sold"].asBoolean && !it["vip"].asBoolean }
        val detail = openOwnDetail(activity, piece["title"].asString)
        ownerButton(detail, R.id.owner_copy)!!.performClick()

        // The copy form holds the piece's values; it gets a new title (the form takes 20 characters), a listing package and the terms.
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureForm_ViewController>().firstOrNull()
                ?.takeIf { f -> f.view?.let { AppStart.texts(it) }?.contains(Furnitures.category(piece)) == true }
        }
        assertNotNull("the copy form does not show the piece's category: ${AppStart.dialogText()}", form)
        val title = piece["title"].asString.take(12) + " (copy)"
        FurnitureUser.type(form!!.recyclerView, form.getString(R.string.furniture_form_title) + "(" + form.getString(R.string.form_translate_chi) + ")", title)
        FurnitureUser.tap(form.recyclerView, "Standard, 30 days")
        FurnitureUser.tap(form.recyclerView, form.getString(R.string.furniture_form_tNc_agree).format(""))
        form.requireView().findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        assertTrue("no confirmation: ${AppStart.dialogText()}", FurnitureUser.confirm())
        assertNotNull("the copy was not listed: ${AppStart.dialogText()}", AppStart.waitFor { AppStart.dialogText().takeIf { "Your item is listed." in it } })
        assertTrue(FurnitureUser.confirm())

        // The list, opened again, has the copy and the piece it came from.
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")
        assertNotNull("the copy is not listed: ${Furnitures.listTexts(activity)}", AppStart.waitFor { listed(activity, title) })
        assertNotNull("the piece copied is no longer listed: ${Furnitures.listTexts(activity)}", AppStart.waitFor { listed(activity, piece["title"].asString) })
    }
}
