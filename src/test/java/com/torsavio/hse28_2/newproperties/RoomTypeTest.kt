package com.torsavio.hse28_2.newproperties

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController.TAG
import com.torsavio.hse28_2.newproperties.Controller.RoomTypeDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.RoomTypeFullListViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A development's room types, reached from its price list: a room type's page and the full list. */
@RunWith(RobolectricTestRunner::class)
class RoomTypeTest {

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private fun data(name: String): JsonElement =
        InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The development's room-type row on its page, opened through its link and scrolled to. */
    private fun roomTypes(activity: SquarefootMainActivity, id: String): View? {
        val home = AppStart.waitFor { AppStart.home(activity) } ?: return null
        home.navigationDelegate.openUrl("https://www.primary.example/en/new-properties/detail/$id")
        val rv = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<NewHomesDetailViewController>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.rv_new_properties_detail)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }
        } ?: return null
        val position = (0 until rv.adapter!!.itemCount).firstOrNull { rv.adapter!!.getItemViewType(it) == TAG.LayoutListing.ordinal } ?: return null
        rv.scrollToPosition(position)
        return AppStart.waitFor { rv.findViewHolderForAdapterPosition(position)?.itemView }
    }

    @Test
    fun aRoomTypeOpensItsUnits() {
        val dev = data("newprops.json").asJsonArray[0].asJsonObject
        val room = data("newprop_prices.json").asJsonObject["rooms"].asJsonArray[1].asJsonObject
        val activity = AppStart.launch().get()
        val row = roomTypes(activity, dev["id"].asString)
        assertNotNull("no room types on the page (${AppStart.dialogText()})", row)
        // the row's counts of the room type's units ("On sale  65 for sale  30 sold")
        val rowTexts = AppStart.texts(row)
        val counts = Regex("(\\d+) for sale\\s+(\\d+) sold").find(rowTexts[rowTexts.indexOf(room["name"].asString) + 3])!!.groupValues
        // the room type's row, as a user taps it
        var tap: View? = views(row!!).first { it is TextView && it.text.toString() == room["name"].asString }
        while (tap != null && !tap.hasOnClickListeners()) tap = tap.parent as? View
        tap!!.performClick()
        val page = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<RoomTypeDetailViewController>().firstOrNull()?.view
                ?.takeIf { v -> AppStart.texts(v).any { (dev["name"].asString + " " + room["name"].asString) in it } }
        }
        assertNotNull("the room type's page did not show ${room["name"]} (${AppStart.dialogText()})", page)
        assertTrue("the room type's title repeats its name: ${AppStart.texts(page)}", AppStart.texts(page).none { it.endsWith("(${room["name"].asString})") })
        // its units (scrolled to), each with its saleable area
        val rv = page!!.findViewById<RecyclerView>(R.id.rv_room_type_detail)
        val units = AppStart.waitFor {
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
            AppStart.texts(page).filter { it == room["area"].asString }.takeIf { it.isNotEmpty() }
        }
        assertNotNull("${AppStart.texts(page)}", units)
        // its units, counted as the row counts them (the page had one unit a floor, at most 20, all sold)
        val counted = AppStart.waitFor { rv.scrollToPosition(0); AppStart.texts(page).takeIf { it.containsAll(listOf("On sale ${counts[1]} units", "Sold ${counts[2]} units")) } }
        assertNotNull("${counts} ${AppStart.texts(page)}", counted)
    }

    @Test
    fun allRoomTypesOpensTheFullList() {
        val dev = data("newprops.json").asJsonArray[0].asJsonObject
        val rooms = data("newprop_prices.json").asJsonObject["rooms"].asJsonArray.map { it.asJsonObject["name"].asString }
        val activity = AppStart.launch().get()
        val row = roomTypes(activity, dev["id"].asString)
        assertNotNull("no room types on the page (${AppStart.dialogText()})", row)
        row!!.findViewById<View>(R.id.tv_room_type_all).performClick()
        val list = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<RoomTypeFullListViewController>().firstOrNull()?.view
                ?.takeIf { v -> rooms.all { r -> AppStart.texts(v).any { r in it } } }
        }
        assertNotNull("the full list of ${dev["name"]} did not list $rooms", list)
    }
}
