package com.torsavio.hse28_2.furniture

import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.controller.SearchHistory.SearchHistoryFragment
import com.torsavio.hse28_2.furniture.Controller.FurnitureListViewController
import com.torsavio.hse28_2.furniture.Controller.FurnitureMenuViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The furniture link opens the search screen; its rows, its category menu and its sort come from the replacement's pieces. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class FurnitureBrowseTest {

    // Each test starts from (and leaves behind) the data set's pieces.
    @Before
    @After
    fun restorePieces() = backend.FurnitureApi.reset()


    @Test
    fun furnitureLinkListsThePiecesTheCategoryMenuNarrowsThemAndTheSortOrdersThem() {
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
        assertNotNull("the list is still loading", AppStart.waitFor { (!list.dataModel.running_lock).takeIf { it } })
        fun fragments(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        assertNotNull("the menu did not load", AppStart.waitFor { fragments(activity.supportFragmentManager).filterIsInstance<FurnitureMenuViewController>().firstOrNull()?.menuItems })
        list.requireActivity().findViewById<android.view.View>(R.id.main_menu_cat).performClick()
        val bedroom = AppStart.waitFor { Furnitures.viewWithText(activity.window.decorView, "Bedroom") }
        assertNotNull("the category menu did not open: ${AppStart.texts(activity.window.decorView)}", bedroom)
        bedroom!!.performClick()
        val beds = all.filter { it["cat_id"].asInt == 21 || it["cat_id"].asInt == 22 }
        val narrowed = AppStart.waitFor { Furnitures.shownTitles(activity, beds)?.takeIf { t -> all.minus(beds.toSet()).none { it["title"].asString in Furnitures.listTexts(activity) } } }
        assertNotNull("bedroom pieces ${beds.map { it["title"].asString }} not shown alone: ${Furnitures.listTexts(activity)}", narrowed)
        // The category button names no other category (it read "Storage", a sub-category whose key holds Bedroom's id).
        val label = activity.findViewById<android.widget.TextView>(R.id.tv_main_menu_cat).text.toString()
        assertTrue(label, label in listOf("Bedroom", activity.getString(R.string.furniture_menu_category)))

        // Sorted by price, cheapest first (VIP pieces still first), within the chosen category, once the list has loaded.
        assertNotNull("the list is still loading", AppStart.waitFor { (!list.dataModel.running_lock).takeIf { it } })
        list.requireActivity().findViewById<android.view.View>(R.id.main_menu_sort).performClick()
        val cheapest = AppStart.waitFor { Furnitures.viewWithText(activity.window.decorView, "Price: low to high") }
        assertNotNull("the sort menu did not open", cheapest)
        cheapest!!.performClick()
        val byPrice = beds.sortedWith(compareBy({ !it["vip"].asBoolean }, { it["price"].asLong }))
        val sorted = AppStart.waitFor { Furnitures.shownTitles(activity, byPrice)?.takeIf { it.size >= 3 } }
        assertNotNull("bedroom pieces not in price order ${byPrice.map { it["title"].asString }}: ${Furnitures.listTexts(activity)}", sorted)
    }
    @Test
    fun aKeywordFromTheSearchBarNarrowsTheList() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")
        val all = Furnitures.pieces().sortedWith(compareBy({ !it["vip"].asBoolean }, { Furnitures.negDate(it) }))
        assertNotNull("the list was not shown: ${Furnitures.listTexts(activity)}", AppStart.waitFor { Furnitures.shownTitles(activity, all) })

        // The search bar opens the keyword screen; "oak" keeps the pieces that say it.
        activity.findViewById<android.view.View>(R.id.tool_bar_search).performClick()
        fun fragments(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        val search = AppStart.waitFor { fragments(activity.supportFragmentManager).filterIsInstance<SearchHistoryFragment>().firstOrNull()?.searchEditText }
        assertNotNull("the keyword screen did not open", search)
        AppStart.waitFor(timeoutMs = 500) { null }
        search!!.setText("oak")
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        val oak = all.filter { "oak" in (it["title"].asString + " " + it["desc"].asString).lowercase() }
        val shown = AppStart.waitFor { Furnitures.shownTitles(activity, oak)?.takeIf { all.minus(oak.toSet()).none { it["title"].asString in Furnitures.listTexts(activity) } } }
        assertNotNull("${oak.map { it["title"].asString }} not shown alone: ${Furnitures.listTexts(activity)}", shown)
    }
}
