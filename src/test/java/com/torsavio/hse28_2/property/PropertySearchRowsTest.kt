package com.torsavio.hse28_2.property

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.controller.InputForm.InputFormViewController
import com.torsavio.hse28_2.basic.controller.SearchHistory.SearchHistoryFragment
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.controller.PropertyViewController
import com.torsavio.hse28_2.propertySubscribe.controller.PropertySubscribeActivity
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import prefs.AppPreferences

/** The property search's rows: a card opens its listing, and the reset row at the end of a search clears it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h8000dp")
class PropertySearchRowsTest {

    @Test
    fun aCardOpensItsListingAndTheResetRowClearsTheKeyword() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val rent = InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.filter { it["buyRent"].asString == "rent" }
        // The rent search's link (url_check answers property / search with buyRent rent).
        home!!.navigationDelegate.openUrl(AppConfig.getConfig().optJSONObject("property")!!.optJSONObject("apiUrls")!!
            .optString("search").substringBefore("property/search") + "property/rent")
        val search = AppStart.waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is PropertyViewController && it.isResumed } as PropertyViewController? }
        assertNotNull("the property search was not opened", search)
        val rows = { search!!.listFragment.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        assertNotNull(AppStart.waitFor { AppStart.texts(rows()).takeIf { t -> rent.all { it["title"].asString in t } } })

        // The search bar's keyword (as the keyword screen hands it back): only the matching listing is left.
        search!!.didEnterKeywordsCriteria("Lotus")
        val lotus = rent.filter { "Lotus" in it.toString() }
        assertNotNull(AppStart.waitFor { AppStart.texts(rows()).takeIf { t -> lotus.all { it["title"].asString in t } && rent.none { r -> r !in lotus && r["title"].asString in t } } })

        // The card opens the listing's detail page.
        val first = AppStart.waitFor { rows()?.getChildAt(0)?.findViewById<View>(R.id.ll_property_content) }
        first!!.performClick()
        val detail = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>().firstOrNull()
                ?.takeIf { lotus[0]["title"].asString in AppStart.texts(it.view) }
        }
        assertNotNull("the listing's page was not opened", detail)
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull(AppStart.waitFor { search.takeIf { it.isResumed } })

        // The last row resets the search: the keyword goes and every rent listing is back.
        val reset = AppStart.waitFor { rows()?.let { r -> (0 until r.childCount).map { r.getChildAt(it) }.firstOrNull { activity.getString(R.string.list_row_reset) in AppStart.texts(it) } } }
        assertNotNull("no reset row in ${AppStart.texts(rows())}", reset)
        reset!!.performClick()
        assertNotNull(AppStart.waitFor { AppStart.texts(rows()).takeIf { t -> rent.all { it["title"].asString in t } } })
        assertEquals(null, search.listFragment.getSearchKeyword())
    }

    private val rent get() = InputStreamReader(javaClass.getResourceAsStream("/backend/properties.json")!!, Charsets.UTF_8)
        .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.filter { it["buyRent"].asString == "rent" }

    /** The app at home, then the rent search's link; the search once its rows show. */
    private fun openRentSearch(activity: com.torsavio.hse28_2.Main.SquarefootMainActivity): PropertyViewController {
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl(AppConfig.getConfig().optJSONObject("property")!!.optJSONObject("apiUrls")!!
            .optString("search").substringBefore("property/search") + "property/rent")
        val search = AppStart.waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is PropertyViewController && it.isResumed } as PropertyViewController? }
        assertNotNull("the property search was not opened", search)
        assertNotNull(AppStart.waitFor { AppStart.texts(search!!.listFragment.view).takeIf { t -> rent.all { it["title"].asString in t } } })
        return search!!
    }

    private fun views(v: View?): List<View> =
        if (v is ViewGroup) listOf<View>(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v)

    @Test
    fun aRowCallsItsAdvertiserAndSendsAnEnquiry() {
        val activity = AppStart.launch().get()
        val search = openRentSearch(activity)
        val rows = search.listFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val row = AppStart.waitFor { rows.getChildAt(0) }!!
        val title = rent.first { it["title"].asString in AppStart.texts(row) }
        val agent = JsonParser.parseReader(InputStreamReader(javaClass.getResourceAsStream("/backend/members.json")!!, Charsets.UTF_8))
            .asJsonArray.map { it.asJsonObject }.first { it["user_id"] == title["user_id"] }
        // The call asks first: cancelled, nothing is dialled; once confirmed, the advertiser's number goes to the dialler.
        row.findViewById<View>(R.id.tv_phone).performClick()
        val asked = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(!asked.isShowing && shadowOf(activity).nextStartedActivity == null)
        AppStart.waitFor { row.findViewById<View>(R.id.tv_phone).performClick(); ShadowDialog.getLatestDialog().takeIf { it !== asked } }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val dial = AppStart.waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_DIAL, dial?.action)
        assertEquals("tel:${agent["phone"].asString}", dial?.dataString)

        row.findViewById<View>(R.id.tv_message).performClick()
        assertTrue(AppStart.dialogText(), activity.getString(R.string.new_property_detail_enquiry_to, title["title"].asString) in AppStart.dialogText())
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val form = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<InputFormViewController>().firstOrNull()?.takeIf { it.isResumed } }
        assertNotNull("the enquiry form was not opened", form)
        // A message, a name and an email address (no phone) are what the form needs.
        fun field(hint: String) = AppStart.waitFor {
            views(form!!.view).firstOrNull { it is EditText && it.hint?.toString() == hint } as EditText?
        }.also { assertNotNull("no \"$hint\" field in ${AppStart.texts(form!!.view)}", it) }!!
        field(activity.getString(R.string.inputForm_content)).setText("Is it still available?")
        field(activity.getString(R.string.contactInfo_name)).setText("Visitor")
        field(activity.getString(R.string.contactInfo_action_email, "")).setText("visitor@mail.example")
        // The form starts its security check as it opens (the Turnstile stand-in passes it).
        AppStart.waitFor(3_000) { null }
        form!!.requireView().findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        AppStart.waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } }!!
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { agent["name"].asString in it } })
    }

    /** An estate picked on the keyword screen: its listing's row counts the same photos and offers the same call and enquiry as unfiltered. */
    @Test
    fun anEstatePickedByKeywordKeepsItsRowsContactsAndPhotos() {
        val activity = AppStart.launch().get()
        val search = openRentSearch(activity)
        val rows = { search.listFragment.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        val title = rent.first { it["estate"].asString == "Central Crest" }["title"].asString
        val row = { rows()?.let { r -> (0 until r.childCount).map { r.getChildAt(it) }.firstOrNull { title in AppStart.texts(it) } } }
        val unfiltered = AppStart.texts(AppStart.waitFor { row() })
        assertTrue("$unfiltered", "Call" in unfiltered && "Send an enquiry" in unfiltered)
        search.searchBar!!.performClick()
        val keywords = { search.parentFragmentManager.fragments.filterIsInstance<SearchHistoryFragment>().firstOrNull()?.view }
        val edit = AppStart.waitFor { views(keywords()).firstOrNull { it is EditText && it.isShown } as EditText? }
        // (the screen listens to its field a moment after it shows)
        AppStart.waitFor(2_000) { null }
        edit!!.requestFocus()
        edit.setText("Central")
        val pick = AppStart.waitFor { views(keywords()).firstOrNull { it is android.widget.TextView && it.isShown && "Central Crest (Causeway Bay)" in it.text.toString() } }
        assertNotNull("no Central Crest among the keyword's suggestions", pick)
        generateSequence(pick) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertNotNull("the estate's row shows ${AppStart.texts(row())}, unfiltered $unfiltered", AppStart.waitFor {
            AppStart.texts(row()).takeIf { t -> AppStart.texts(rows()).let { all -> rent.none { it["title"].asString != title && it["title"].asString in all } } && t == unfiltered } })
    }

    @Test
    fun theAlertRowOpensTheAlertFormOnTheSearch() {
        val activity = AppStart.launch().get()
        val search = openRentSearch(activity)
        val rows = search.listFragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val label = activity.getString(R.string.property_subscription_list_row)
        val row = AppStart.waitFor { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { label in AppStart.texts(it) } }
        assertNotNull("no alert row in ${AppStart.texts(rows)}", row)
        row!!.performClick()
        val started = AppStart.waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(PropertySubscribeActivity::class.java.name, started?.component?.className)
        assertEquals("rent", started?.getStringExtra("buyRent"))
    }

    @Test
    fun theMapButtonOpensTheMapSearch() {
        val activity = AppStart.launch().get()
        assertNotNull(AppStart.waitFor { AppStart.home(activity) })
        // Google's maps are at hand (the AMapMode preference off): the search's toolbar offers the map.
        AppPreferences.putBoolean("AMapMode", false)
        val search = openRentSearch(activity)
        val button = search.requireView().findViewById<View>(R.id.iv_tool_bar_reset)
        assertTrue(button.isEnabled)
        val map = { search.childFragmentManager.findFragmentByTag("PropertyMapSearchVC") }
        button.performClick()
        assertNotNull(AppStart.waitFor { map()?.takeIf { it.isResumed } })
        // Its "‹", and then the phone's Back, each close the map onto the search.
        map()!!.requireView().findViewById<View>(R.id.tool_bar_back).performClick()
        assertNotNull("‹ did not close the map", AppStart.waitFor { search.takeIf { map() == null && it.isResumed } })
        AppStart.waitFor(1_000) { null } // the button takes one tap per half second
        button.performClick()
        assertNotNull(AppStart.waitFor { map()?.takeIf { it.isResumed } })
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("Back did not close the map onto the search", AppStart.waitFor { search.takeIf { map() == null && it.isResumed } })
    }
}
