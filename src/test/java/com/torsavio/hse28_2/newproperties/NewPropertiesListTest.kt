package com.torsavio.hse28_2.newproperties

import android.view.View
import android.widget.ToggleButton
import com.google.gson.JsonParser
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.newproperties.Controller.NewPropertiesListViewController
import com.torsavio.hse28_2.newproperties.Controller.NewPropertiesViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewPropertiesListTest {

    /** The developments of the data set, in its order. */
    private fun developments() = InputStreamReader(javaClass.getResourceAsStream("/backend/newprops.json")!!, Charsets.UTF_8)
        .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }

    /** The app started, its home shown and its new developments link opened. */
    private fun openList(): SquarefootMainActivity {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/new-properties")
        return activity
    }

    /** The list's row (among those laid out) that shows [name]. */
    private fun row(activity: SquarefootMainActivity, name: String): View? =
        activity.supportFragmentManager.fragments.filterIsInstance<NewPropertiesListViewController>().firstOrNull()
            ?.getRecyclerView()?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
            ?.firstOrNull { r -> AppStart.texts(r).any { name in it } }

    @Test
    fun newPropertiesLinkOpensTheSearchListingTheReplacementsDevelopments() {
        // The home shortcut's link: url_check answers with the new-properties / search target, the registry opens the screen.
        val activity = openList()
        assertNotNull("search screen not opened", AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<NewPropertiesViewController>().firstOrNull() })
        val developments = developments().map { it["name"].asString }
        val seen = mutableSetOf<String>()
        val shown = AppStart.waitFor {
            val rv = activity.supportFragmentManager.fragments.filterIsInstance<NewPropertiesListViewController>().firstOrNull()
                ?.getRecyclerView()?.takeIf { (it.adapter?.itemCount ?: 0) >= developments.size } ?: return@waitFor null
            // The user scrolls down the list: every development's row comes by.
            seen += AppStart.texts(rv)
            rv.scrollBy(0, 200)
            seen.takeIf { t -> developments.all { d -> t.any { d in it } } }
        }
        assertNotNull("developments $developments not all listed", shown)
    }

    @Test
    fun aRowShowsItsDevelopmentsSquareFootPrice() {
        val activity = openList()
        val first = developments()[0]
        val price = "@$" + "%,d".format(first["min_sqprice"].asLong)
        val row = AppStart.waitFor { row(activity, first["name"].asString)?.let { AppStart.texts(it) } }
        assertNotNull("${first["name"]} not listed", row)
        assertTrue("${first["name"]}'s row $row shows no $price", row!!.any { price in it })
    }

    @Test
    fun aRowsStarAddsTheDevelopmentToTheFavouritesAndRemovesIt() {
        val activity = openList()
        val first = developments()[0]
        val id = first["id"].asString
        fun star() = AppStart.waitFor { row(activity, first["name"].asString)?.findViewById<ToggleButton>(R.id.toggleButton_fav) }
        val star = star()
        assertNotNull("${first["name"]} not listed", star)
        star!!.performClick()
        assertTrue("the star is not checked", star.isChecked)
        assertTrue("$id not in the favourites", DefaultsKeys().new_properties_fav!!.any { it.value == id })
        // the toolbar's favourites button lists that development alone
        val list = activity.supportFragmentManager.fragments.filterIsInstance<NewPropertiesViewController>().first()
        list.requireView().findViewById<View>(R.id.iv_tool_bar_exchange).performClick()
        val others = developments().drop(1).map { it["name"].asString }
        assertNotNull("the favourites list shows other developments", AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<NewPropertiesListViewController>().firstOrNull()?.view?.let { AppStart.texts(it) }
                ?.takeIf { t -> t.any { first["name"].asString in it } && t.none { s -> others.any { it in s } } } })
        val listed = star()!!
        assertTrue("the star is not checked in the favourites", listed.isChecked)
        listed.performClick()
        assertFalse("the star is still checked", listed.isChecked)
        assertFalse("$id still in the favourites", DefaultsKeys().new_properties_fav!!.any { it.value == id })
    }
}
