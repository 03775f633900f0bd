package com.torsavio.hse28_2.property

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonParser
import app.picturegallery.PictureGalleryFragment
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.controller.PropertyViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PropertyListFragmentTest {

    /** Home's buy/rent row -> "buy" -> "residential", as a user taps them: the property search they open. */
    private fun openBuyResidential(activity: SquarefootMainActivity = AppStart.launch().get()): PropertyViewController? {
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.requireView().findViewById<View>(R.id.ll_home_buy_rent).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_buy).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_buy).performClick()
        return AppStart.waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is PropertyViewController && it.isResumed } as PropertyViewController? }
    }

    /** The data set's listings' titles by id. */
    private val titlesById by lazy {
        InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.associate { it["id"].asString to it["title"].asString }
    }
    private val titles get() = titlesById.values

    /** Waits for the search's list to show [title] and no other listing's title. */
    private fun listsAlone(search: PropertyViewController, title: String) = AppStart.waitFor {
        AppStart.texts(search.listFragment.view).takeIf { t -> title in t && titles.none { it != title && it in t } } }

    @Test
    fun homeSheetBuyResidentialOpensTheSearchWithItsListings() {
        val search = openBuyResidential()
        assertNotNull("the property search was not opened", search)
        val listings = InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        val (wanted, others) = listings.partition { it["buyRent"].asString == "buy" && it["maintype"].asString == "residential" }
        // The rows as the list lays them out, read while scrolling down through it.
        val seen = mutableSetOf<String>()
        val shown = AppStart.waitFor {
            seen += AppStart.texts(search!!.listFragment.view)
            search.listFragment.recyclerView?.scrollBy(0, 300)
            seen.takeIf { t -> wanted.all { it["title"].asString in t } }
        }
        assertNotNull("listings missing in $seen", shown)
        assertTrue("other listings shown in $shown", others.none { it["title"].asString in shown!! })
    }

    /** The home list's heart keeps a listing; the search's favourites button then lists it alone. */
    @Test
    fun theFavouritesButtonListsTheKeptListingAlone() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val list = home!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_home_listings)
        val row = AppStart.waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.takeIf { r -> titles.any { it in AppStart.texts(r) } } }
        assertNotNull("no home listing", row)
        val kept = titles.first { it in AppStart.texts(row) }
        row!!.findViewById<View>(R.id.cb_detail_fav).performClick()
        val search = openBuyResidential(activity)
        assertNotNull("the property search was not opened", search)
        AppStart.waitFor { AppStart.texts(search!!.listFragment.view).takeIf { t -> titles.count { it in t } > 1 } }
        // (the toolbar's favourites, visited and back buttons are drawn)
        for (id in listOf(R.id.iv_tool_bar_fav, R.id.iv_tool_bar_visited, R.id.tool_bar_back))
            assertTrue(search!!.requireView().findViewById<View>(id).let { it.width > 0 && it.height > 0 })
        search!!.requireView().findViewById<View>(R.id.iv_tool_bar_fav).performClick()
        assertNotNull("the favourites do not list $kept alone: ${AppStart.texts(search.listFragment.view)}", listsAlone(search, kept))
        // A second tap (a moment later) leaves the favourites: the search lists its other listings again.
        AppStart.waitFor(3_000) { null }
        search.requireView().findViewById<View>(R.id.iv_tool_bar_fav).performClick()
        val seen = mutableSetOf<String>()
        assertNotNull("the search's listings did not come back: $seen", AppStart.waitFor {
            seen += AppStart.texts(search.listFragment.view)
            search.listFragment.recyclerView?.scrollBy(0, 300)
            seen.takeIf { t -> titles.count { it != kept && it in t } > 1 } })
    }

    /** A search row's star keeps its listing: it shows checked, and the favourites button lists that listing. */
    @Test
    fun aRowsStarKeepsItsListing() {
        val search = openBuyResidential()
        assertNotNull("the property search was not opened", search)
        val row = { search!!.listFragment.recyclerView?.findViewHolderForAdapterPosition(0)?.itemView }
        val star = AppStart.waitFor { row()?.findViewById<CheckBox>(R.id.cb_detail_fav)?.takeIf { it.isShown && AppStart.texts(row()).isNotEmpty() } }
        assertNotNull("no row's star is shown", star)
        assertTrue(!star!!.isChecked)
        val title = row()!!.findViewById<TextView>(R.id.tv_item_title).text.toString()
        star.performClick()
        assertNotNull("the star is not checked", AppStart.waitFor { row()?.findViewById<CheckBox>(R.id.cb_detail_fav)?.takeIf { it.isChecked } })
        search!!.requireView().findViewById<View>(R.id.iv_tool_bar_fav).performClick()
        assertNotNull("the favourites do not list $title alone", listsAlone(search, title))
    }

    /** A row opens its listing; back on the search, the visited button lists that listing alone. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    fun theVisitedButtonListsTheOpenedListingAlone() {
        val activity = AppStart.launch().get()
        val search = openBuyResidential(activity)
        assertNotNull("the property search was not opened", search)
        // (the second row: the search's first one shows first whatever the visited list holds)
        val row = AppStart.waitFor { search!!.listFragment.recyclerView?.findViewHolderForAdapterPosition(1)?.itemView?.takeIf { AppStart.texts(it).isNotEmpty() } }
        val title = row!!.findViewById<TextView>(R.id.tv_item_title).text.toString()
        row.findViewById<View>(R.id.ll_property_content).performClick()
        assertNotNull("the listing's page was not opened", AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>().firstOrNull()?.takeIf { title in AppStart.texts(it.view) } })
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull(AppStart.waitFor { search!!.takeIf { it.isResumed } })
        AppStart.waitFor(2_000) { null }
        search!!.requireView().findViewById<View>(R.id.iv_tool_bar_visited).performClick()
        assertNotNull("the visited do not list $title alone", listsAlone(search, title))
    }

    /** The favourite box of a listing's picture gallery keeps the listing: the search's favourites button then lists it alone. */
    @Test
    fun theGallerysFavouriteKeepsTheListing() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val title = titlesById.getValue("1001")
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/property/detail/1001")
        val page = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>().firstOrNull()
            ?.takeIf { title in AppStart.texts(it.view) && !it.actionHost.isBusy } }
        assertNotNull("the listing's page was not opened", page)
        val carousel = page!!.requireView().findViewById<FrameLayout>(R.id.fl_imgCrl).getChildAt(0) as CarouselView
        AppStart.waitFor { carousel.recyclerView.getChildAt(0) }!!.performClick()
        val gallery = AppStart.waitFor { page.childFragmentManager.fragments.filterIsInstance<PictureGalleryFragment>().firstOrNull()?.takeIf { it.isResumed } }
        assertNotNull("the gallery was not opened", gallery)
        gallery!!.requireView().findViewById<View>(R.id.cb_PicGallery_fav).performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        activity.onBackPressedDispatcher.onBackPressed()
        val search = openBuyResidential(activity)
        assertNotNull("the property search was not opened", search)
        AppStart.waitFor { AppStart.texts(search!!.listFragment.view).takeIf { t -> titles.count { it in t } > 1 } }
        search!!.requireView().findViewById<View>(R.id.iv_tool_bar_fav).performClick()
        assertNotNull("the favourites do not list $title alone: ${AppStart.texts(search.listFragment.view)}", listsAlone(search, title))
    }

    /** A pull on the list loads the search again under one filter bar (a pull asked the menu again, which added its buttons a second time). */
    @Test
    fun aPullReloadsTheListUnderOneFilterBar() {
        val search = openBuyResidential()
        assertNotNull("the property search was not opened", search)
        AppStart.waitFor { AppStart.texts(search!!.listFragment.view).takeIf { t -> titles.count { it in t } > 1 } }
        val shown = org.robolectric.shadows.ShadowToast.shownToastCount()
        // (the swipe layout's pull listener: its spinner's animation, which calls it, does not run here)
        val pull = search!!.listFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertNotNull("the pull loaded nothing", AppStart.waitFor { org.robolectric.shadows.ShadowToast.shownToastCount().takeIf { it > shown } })
        assertEquals(listOf("District", "Type"), AppStart.texts(search.menuFragment.view).filter { it == "District" || it == "Type" })
    }
}
