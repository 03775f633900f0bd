package com.torsavio.hse28_2.furniture

import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.furniture.Controller.FurnitureForm_ViewController
import com.torsavio.hse28_2.member.TestGallery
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
import org.robolectric.shadows.ShadowDialog

/**
 * A member posts a piece through the post form (the furniture/form link): category, item name, price, title,
 * description, listing type and the terms; the piece is listed afterwards. A form missing its title is refused
 * by the form's own check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class FurniturePostTest {

    // Each test starts from (and leaves behind) the data set's pieces.
    @Before
    @After
    fun restorePieces() = backend.FurnitureApi.reset()


    private fun openForm(activity: com.torsavio.hse28_2.Main.SquarefootMainActivity): FurnitureForm_ViewController {
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        assertTrue("the member could not log in", FurnitureUser.logIn(activity))
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture/form")
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureForm_ViewController>().firstOrNull()
                ?.takeIf { it.hasFormBuilder() && (it.recyclerView.adapter?.itemCount ?: 0) > 0 }
        }
        assertNotNull("the post form was not shown: ${AppStart.dialogText()}", form)
        return form!!
    }

    /** Fills everything the form asks for, leaving out the title when [withTitle] is false. */
    private fun fill(form: FurnitureForm_ViewController, title: String, withTitle: Boolean) {
        val rv = form.recyclerView
        val chi = "(" + form.getString(R.string.form_translate_chi) + ")"
        // Category: Bedroom, then the sub-category list the form opens by itself: Bed.
        FurnitureUser.tap(rv, "--")
        assertTrue("no category list", FurnitureUser.choose("Bedroom"))
        assertTrue("no sub-category list", FurnitureUser.choose("Bed"))
        FurnitureUser.type(rv, form.getString(R.string.furniture_form_item_name) + chi, "Single bed")
        FurnitureUser.type(rv, form.getString(R.string.furniture_form_price), "450")
        if (withTitle) FurnitureUser.type(rv, form.getString(R.string.furniture_form_title) + chi, title)
        FurnitureUser.type(rv, form.getString(R.string.furniture_form_desc) + chi, "$title, pine wood, like new.")
        FurnitureUser.tap(rv, "Standard, 30 days")
        FurnitureUser.tap(rv, form.getString(R.string.furniture_form_tNc_agree).format(""))
    }

    @Test
    fun aMemberPostsAPieceAndItIsListed() {
        val activity = AppStart.launch().get()
        val form = openForm(activity)
        assertEquals("Credits left: 100", form.requireView().findViewById<android.widget.TextView>(R.id.tv_tool_bar_sub_title).text.toString())
        val title = "Pine single bed"
        fill(form, title, withTitle = true)
        form.requireView().findViewById<android.view.View>(R.id.tv_tool_bar_submit).performClick()
        // "Submit?" then the replacement's answer.
        assertTrue("no confirmation: ${AppStart.dialogText()}", FurnitureUser.confirm())
        val answer = AppStart.waitFor { AppStart.dialogText().takeIf { "Your item is listed." in it } }
        assertNotNull("the piece was not posted: ${AppStart.dialogText()}", answer)
        assertTrue(FurnitureUser.confirm())
        assertNotNull("the form stayed open", AppStart.waitFor { activity.supportFragmentManager.fragments.none { it is FurnitureForm_ViewController }.takeIf { it } })

        // The furniture list shows the new piece (the newest after the VIP pieces).
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")
        val listed = AppStart.waitFor { Furnitures.listTexts(activity).takeIf { title in it && "450" in it } }
        assertNotNull("the new piece is not listed: ${Furnitures.listTexts(activity)}", listed)
    }

    /** A photo picked for the piece is taken by the form and shows as its cover. */
    @Test
    fun aPhotoPickedForThePieceShowsAsItsCover() {
        TestGallery.install()
        val activity = AppStart.launch().get()
        val form = openForm(activity)
        FurnitureUser.tap(form.recyclerView, form.getString(R.string.photoPicker_add, form.getString(R.string.photoPicker_photos)))
        val picker = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<PickerFragment>().firstOrNull()?.view }
        val grid = AppStart.waitFor { TestGallery.views(picker).filterIsInstance<RecyclerView>().firstOrNull()?.takeIf { it.childCount > 1 } }
        assertNotNull("the picker was not opened", grid)
        grid!!.getChildAt(grid.childCount - 1).performClick()
        TestGallery.withText(picker, form.getString(R.string.common_confirm)).first().performClick()
        val cover = AppStart.waitFor { AppStart.texts(form.view).takeIf { form.getString(R.string.photoPicker_cover) in it } }
        assertNotNull("the photo is not on the form: ${AppStart.texts(form.view)}", cover)
    }

    @Test
    fun aFormWithoutItsTitleIsRefusedByTheForm() {
        val activity = AppStart.launch().get()
        val form = openForm(activity)
        fill(form, "Pine single bed", withTitle = false)
        val shownBefore = ShadowDialog.getShownDialogs().size
        form.requireView().findViewById<android.view.View>(R.id.tv_tool_bar_submit).performClick()
        // The form's check stops it: its "please fill in" message, no confirmation, and the title is marked required.
        val message = AppStart.waitFor { ShadowDialog.getShownDialogs().drop(shownBefore).lastOrNull()?.let { AppStart.dialogText() } }
        assertEquals(form.getString(R.string.form_invalid_msg), message?.substringBefore(" | "))
        val required = FurnitureUser.onFormRow(form.recyclerView) { v -> (v as? android.widget.TextView)?.takeIf { it.isShown && it.text?.toString() == form.getString(R.string.form_required) } }
        assertNotNull("the missing title is not marked", required)
    }
}
