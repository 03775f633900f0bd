package com.torsavio.hse28_2.serviceaptment

import androidx.recyclerview.widget.RecyclerView
import app.carousel.ListingFragment
import app.syrolio.view.SyroLioHorizMenuViewController
import app.syrolio.view.SyroLioListFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioDetailViewController
import com.torsavio.hse28_2.serviceaptment.model.syrolio.ApartmentDetail
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceApartmentTest {

    @Test
    fun serviceApartmentLinkShowsRowsAndARowOpensItsDetailWithItsPictures() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val apartments = InputStreamReader(javaClass.getResourceAsStream("/backend/svcapts.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        // Newest first, as the list is sorted when no sort is chosen.
        val newest = apartments.maxByOrNull { it["date"].asString }!!
        // A serviced-apartment link: url_check answers service-apartment, which the registry opens.
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/service-apartment/")
        val rows = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<SyroLioListFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.rv_service_apartment)
                ?.takeIf { rv -> rv.childCount > 0 && newest["name"].asString in AppStart.texts(rv.getChildAt(0)) }
        }
        assertNotNull("no service-apartment rows shown", rows)
        assertEquals(apartments.size, (0 until rows!!.adapter!!.itemCount).count { rows.adapter!!.getItemViewType(it) == 0 })

        rows.getChildAt(0).performClick()
        val page = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<SyroLioDetailViewController>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.rv_syroLio_detail)?.takeIf { it.adapter is ListingFragment }
        }
        assertNotNull("the row did not open its detail page", page)
        val adapter = page!!.adapter as ListingFragment
        val detail = AppStart.waitFor { adapter.items.map { it.second }.filterIsInstance<ApartmentDetail>().firstOrNull() }
        assertNotNull("the detail page got no detail", detail)
        assertEquals(newest["name"].asString, detail!!.detailName)
        assertEquals(newest["address"].asString, detail.address)
        assertEquals(newest.getAsJsonArray("rooms").size(), detail.roomTypeItems?.size)
        // The detail's picture carousel (its first row) holds the apartment's pictures.
        val carousel = AppStart.waitFor {
            page.findViewById<android.view.ViewGroup>(R.id.fl_imgCrl)?.let { if (it.childCount > 0) it.getChildAt(0) as? CarouselView else null }
        }
        assertEquals(newest["pics"].asInt, carousel?.getDataSize())
        // Further down, the detail row shows the address.
        page.scrollToPosition(adapter.items.indexOfFirst { it.second is ApartmentDetail })
        val shown = AppStart.waitFor { AppStart.texts(page).takeIf { t -> t.any { newest["address"].asString in it } } }
        assertNotNull("the detail page does not show the address", shown)
    }

    private fun views(v: View?): List<View> =
        if (v is ViewGroup) listOf<View>(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v)

    /** The menu bar names its three menus, and a district chosen from the first leaves that district's apartments only. */
    @Test
    fun theMenuBarNamesItsMenusAndADistrictNarrowsTheList() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val apartments = InputStreamReader(javaClass.getResourceAsStream("/backend/svcapts.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/service-apartment/")
        val list = { activity.supportFragmentManager.fragments.filterIsInstance<SyroLioListFragment>().firstOrNull()?.view?.let { AppStart.texts(it) } }
        // the list has loaded (a choice made while it loads is dropped, as the list's request lock has it)
        assertNotNull(AppStart.waitFor { list()?.takeIf { t -> apartments.any { it["name"].asString in t } } })
        val menu = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<SyroLioHorizMenuViewController>().firstOrNull()?.view
                ?.takeIf { AppStart.texts(it).size == 3 }
        }
        assertEquals(listOf("District", "Size", "Price"), menu?.let { AppStart.texts(it) })
        menu!!.findViewById<View>(R.id.tv_syroLio_menu_loc).performClick()
        val shaTin = apartments.filter { it["district"].asString == "Sha Tin" }
        val choice = AppStart.waitFor {
            views(activity.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString() == "Sha Tin (${shaTin.size})" }
        }
        assertNotNull("no Sha Tin choice", choice)
        choice!!.performClick()
        val others = apartments.filter { it !in shaTin }.map { it["name"].asString }
        val shown = AppStart.waitFor { list()?.takeIf { t -> shaTin.all { it["name"].asString in t } && others.none { it in t } } }
        assertNotNull("the list does not show Sha Tin's apartments only: ${list()}", shown)
        // a price none of them asks: an empty list; "All districts" then lists the other districts' apartments at that price
        menu.findViewById<View>(R.id.tv_syroLio_menu_price).performClick()
        AppStart.waitFor { views(activity.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString() == "HK$15,000 - HK$30,000" } }!!.performClick()
        assertNotNull("no empty list: ${list()} ${AppStart.dialogText()}", AppStart.waitFor { list()?.takeIf { it == listOf("No serviced apartments found") } })
        menu.findViewById<View>(R.id.tv_syroLio_menu_loc).performClick()
        AppStart.waitFor { views(activity.window.decorView).lastOrNull { it is TextView && it.isShown && it.text.toString() == "All districts" } }!!.performClick()
        val inRange = apartments.filter { it["price"].asInt in 15000..30000 }.map { it["name"].asString }
        assertNotNull("not all districts' apartments at that price: ${list()}", AppStart.waitFor { list()?.takeIf { t -> inRange.all { n -> t.any { n in it } } } })
    }
}
