package com.torsavio.hse28_2.property

import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.property.controller.PropertyListFragment
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.BuyRent
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PropertyListFragmentTest {

    @Test
    fun buyResidentialSearchListsTheMatchingListings() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        // The list with the criteria PropertyViewController gives it for the home sheet's buy + residential choice.
        val list = PropertyListFragment.newInstance(BuyRent.BUY, MobilePageChannel.RESIDENTIAL, false, false, true)
        list.setCriteria(mutableListOf("buyRent" to BuyRent.BUY.tag, "mobilePageChannel" to MobilePageChannel.RESIDENTIAL.tag))
        activity.supportFragmentManager.beginTransaction().add(R.id.mainFragmentContainer, list, "PropertyListTableVC").commitNow()
        list.loadData()

        val listings = InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        val (wanted, others) = listings.partition { it["buyRent"].asString == "buy" && it["maintype"].asString == "residential" }
        val shown = AppStart.waitFor { AppStart.texts(list.view).takeIf { t -> wanted.all { it["title"].asString in t } } }
        assertNotNull("listings missing in ${AppStart.texts(list.view)}", shown)
        assertTrue("other listings shown in $shown", others.none { it["title"].asString in shown!! })
    }
}
