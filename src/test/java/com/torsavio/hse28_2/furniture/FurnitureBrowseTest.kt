package com.torsavio.hse28_2.furniture

import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.furniture.Controller.FurnitureListViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The furniture link opens the search screen; its rows and its category menu come from the replacement's pieces. */
@RunWith(RobolectricTestRunner::class)
class FurnitureBrowseTest {

    @Test
    fun furnitureLinkListsThePiecesAndTheCategoryMenuNarrowsThem() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")

        // VIP pieces first, then the newest: the rows that fit on the screen are the first of that order.
        val all = Furnitures.pieces().sortedWith(compareBy({ !it["vip"].asBoolean }, { Furnitures.negDate(it) }))
        val shown = AppStart.waitFor { Furnitures.shownTitles(activity, all) }
        assertNotNull("rows ${all.map { it["title"].asString }} not shown: ${Furnitures.listTexts(activity)} ${AppStart.dialogText()}", shown)

        // The category menu offers the menu's top categories; Bedroom keeps its beds and storage only.
        val list = activity.supportFragmentManager.fragments.filterIsInstance<FurnitureListViewController>().first()
        list.requireActivity().findViewById<android.view.View>(R.id.main_menu_cat).performClick()
        val bedroom = AppStart.waitFor { Furnitures.viewWithText(activity.window.decorView, "Bedroom") }
        assertNotNull("the category menu did not open: ${AppStart.texts(activity.window.decorView)}", bedroom)
        bedroom!!.performClick()
        val beds = all.filter { it["cat_id"].asInt == 3 || it["cat_id"].asInt == 5 }
        val narrowed = AppStart.waitFor { Furnitures.shownTitles(activity, beds)?.takeIf { t -> all.minus(beds.toSet()).none { it["title"].asString in Furnitures.listTexts(activity) } } }
        assertNotNull("bedroom pieces ${beds.map { it["title"].asString }} not shown alone: ${Furnitures.listTexts(activity)}", narrowed)
    }
}
