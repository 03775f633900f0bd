package com.torsavio.hse28_2.agencycompany

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.listing.model.AgencyCompany
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.google.android.material.tabs.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.torsavio.hse28_2.agencycompany.controller.AgencyCompanyFragment
import com.torsavio.hse28_2.member.ViewController.AgencyCompanyDetailViewController
import dd.AgencyCompanyListAdapter
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class AgencyCompanySearchTest {

    @Test
    fun agencyLinkOpensTheCompanyListWithTheReplacementsAgents() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        // An app link to the agency search: url_check answers with the agentcompany_search target.
        home!!.navigationDelegate.openUrl("https://www.primary.example/tc/agentcompany_search")
        val agents = InputStreamReader(javaClass.getResourceAsStream("/backend/members.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.filter { it["is_agent"].asBoolean }
        val shown = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgencyCompanyFragment>().firstOrNull()?.listFragment?.view
                ?.let { AppStart.texts(it) }?.takeIf { t -> agents.all { a -> a["name"].asString in t } }
        }
        assertNotNull("agency list with ${agents.map { it["name"] }} not shown", shown)
        // The rows' icons (community-material tokens such as {cmd_email}) are drawn, not shown as text.
        assertTrue("icon tokens shown as text: $shown", shown!!.none { "{cmd_" in it })
        assertTrue("a plain search's header names a count, not criteria: $shown", shown.none { it.startsWith(activity.getString(R.string.agency_company) + ":") })
    }

    private fun data(name: String) = InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }

    @Test
    fun tappedCompanyShowsItsNameAgentsAndListings() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/tc/agentcompany_search")
        // The agent's plan (plans.json) is its company: its agents are the contacts it shows on its page, its listings its users'.
        val plan = data("plans.json").asJsonObject.entrySet().first { it.value.asJsonObject["owner"].asString == "1002" }.value.asJsonObject
        val agent = data("members.json").asJsonArray.map { it.asJsonObject }.first { it["user_id"].asString == "1002" }
        val users = plan["users"].asJsonArray.map { it.asJsonObject["user_id"].asString }
        val (mine, others) = data("properties.json").asJsonArray.map { it.asJsonObject }.partition { it["user_id"].asString in users }
        val buy = mine.filter { it["buyRent"].asString == "buy" }.map { it["title"].asString }
        val row = AppStart.waitFor {
            val list = activity.supportFragmentManager.fragments.filterIsInstance<AgencyCompanyFragment>().firstOrNull()?.listFragment?.recyclerView
            list?.let { (0 until it.childCount).map(it::getChildAt).firstOrNull { v -> agent["name"].asString in AppStart.texts(v) } }
        }
        assertNotNull("no row of ${agent["name"]}", row)
        row!!.performClick()
        // The page opens with the company (its name, licence, phone) on its listings for sale: its users' ones only.
        val company = { activity.supportFragmentManager.findFragmentByTag("AgencyCompanyDetailVC") as? AgencyCompanyDetailViewController }
        val page = AppStart.waitFor { company()?.view?.let { AppStart.texts(it) }?.takeIf { t -> plan["plan_company"].asString in t && t.any { it in buy } } }
        assertNotNull("company page with its listings not shown: ${company()?.view?.let { AppStart.texts(it) }} ${AppStart.dialogText()}", page)
        assertTrue("licence or phone not shown: $page", page!!.any { plan["license"].asString in it } && page.any { agent["phone"].asString.substring(4) in it })
        assertTrue("another member's listing shown: $page", others.none { it["title"].asString in page })
        // Its QR code icon, a Google Material token ({gmd_qr_code_2}), is drawn, not shown as text.
        val qr = company()!!.requireView().findViewById<TextView>(R.id.itv_company_qr_code)
        assertNotNull("QR code icon shown as text: ${qr.text}", AppStart.waitFor { qr.takeIf { it.isShown && "{gmd_" !in it.text } })
        val shown = plan["contacts"].asJsonArray.map { it.asJsonObject }.partition { it["contact_planpage_hidden"].asString != "1" }
        company()!!.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.view.performClick()
        val agents = AppStart.waitFor { AppStart.texts(company()!!.view).takeIf { t -> shown.first.all { it["contact_name_eng"].asString in t } } }
        assertNotNull("agents ${shown.first.map { it["contact_name_eng"] }} not shown: ${AppStart.texts(company()!!.view)}", agents)
        assertTrue("a contact hidden from the page is shown: $agents", shown.second.none { it["contact_name_eng"].asString in agents!! })
        assertTrue("the listings stay under the agents: $agents", buy.none { it in agents!! })
    }

    private fun views(v: View?): List<View> =
        if (v is ViewGroup) listOf<View>(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v)

    @Test
    fun entrustFormIsSentToTheListedCompanies() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/agentcompany_search")
        val agents = data("members.json").asJsonArray.map { it.asJsonObject }.filter { it["is_agent"].asBoolean }
        val entrust = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgencyCompanyFragment>().firstOrNull()?.listFragment?.view
                ?.findViewById<View>(R.id.tv_property_sub_enquiry)?.takeIf { it.isShown }
        }
        assertNotNull("no entrust button on the agency list", entrust)
        entrust!!.performClick()
        // The form shows over the list, naming the listed companies; its fields are found by their titles.
        val form = AppStart.waitFor { activity.supportFragmentManager.findFragmentByTag("EntrustPropertyFormVC")?.view?.takeIf { v -> v.isShown && AppStart.texts(v).joinToString().let { t -> agents.all { it["name"].asString in t } } } }
        assertNotNull("entrust form with ${agents.map { it["name"] }} not shown", form)
        // a phone number that is no phone number is refused
        assertTrue("answer: ${AppStart.dialogText()}", send(activity, form!!, "1234", "not valid").orEmpty().contains("The phone number is not valid."))
        val sent = send(activity, form)
        assertTrue("answer: $sent ${AppStart.dialogText()}", sent.orEmpty().contains("Your property has been entrusted to ${agents.size} agency companies."))
    }

    /** Fills the shown entrust form (its fields found by their titles), taps Submit and gives the answer shown. */
    private fun send(activity: android.app.Activity, form: View, phone: String = "91234567", answer: String = "entrusted"): String? {
        val rows = views(form).filter { it is EditText || it is Button }
        fun field(title: Int) = rows.first { ((it.parent as ViewGroup).getChildAt(0) as TextView).text == activity.getString(title) } as EditText
        field(R.string.member_form_name).setText("Kit Lee")
        field(R.string.member_form_mobile_phone).setText(phone)
        field(R.string.form_remarks).setText("A flat to sell in Tai Koo")
        rows.first { it is Button && it.text == activity.getString(R.string.common_submit) }.performClick()
        return AppStart.waitFor { AppStart.dialogText().takeIf { answer in it } }
    }

    @Test
    fun entrustFormFromTheCompanyPageIsSentToThatCompany() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/agentcompany_search")
        val plan = data("plans.json").asJsonObject.entrySet().first { it.value.asJsonObject["owner"].asString == "1002" }.value.asJsonObject
        val agent = data("members.json").asJsonArray.map { it.asJsonObject }.first { it["user_id"].asString == "1002" }
        val row = AppStart.waitFor {
            val list = activity.supportFragmentManager.fragments.filterIsInstance<AgencyCompanyFragment>().firstOrNull()?.listFragment?.recyclerView
            list?.let { (0 until it.childCount).map(it::getChildAt).firstOrNull { v -> agent["name"].asString in AppStart.texts(v) } }
        }
        row!!.performClick()
        // The page's envelope icon opens the form over the whole page, for this one company only.
        val page = { activity.supportFragmentManager.findFragmentByTag("AgencyCompanyDetailVC") as? AgencyCompanyDetailViewController }
        AppStart.waitFor { page()?.view?.findViewById<View>(R.id.tv_tool_bar_icon2)?.takeIf { it.isShown } }!!.performClick()
        val form = AppStart.waitFor { activity.supportFragmentManager.findFragmentByTag("EntrustPropertyFormVC")?.view?.takeIf { it.isShown && it.height == page()?.view?.height } }
        assertTrue("form naming ${plan["plan_company_eng"]} not shown: ${form?.let { AppStart.texts(it) }}", form != null && AppStart.texts(form).any { it == plan["plan_company_eng"].asString })
        assertTrue("answer: ${AppStart.dialogText()}", send(activity, form!!).orEmpty().contains("Your property has been entrusted to 1 agency companies."))
        assertTrue("the company page is not shown again after sending", AppStart.waitFor { page()?.view?.takeIf { it.isShown && !form.isShown } } != null)
    }

    /** The company rows start below the list's header row, and a new list's changes are announced there. */
    @Test
    fun listChangesAreAnnouncedBelowTheHeader() {
        fun company(id: String, cover: String) = Gson().fromJson("{\"id\":\"$id\",\"appCodeString\":\"$cover\"}", AgencyCompany::class.java)
        val adapter = AgencyCompanyListAdapter(RuntimeEnvironment.getApplication(), Fragment())
        val seen = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { seen += "insert $positionStart" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { seen += "change $positionStart" }
        })
        adapter.setItems(listOf(company("1", "a"), company("2", "b")))
        adapter.setItems(listOf(company("1", "a"), company("2", "c")))
        assertEquals(listOf("insert 1", "change 2"), seen)
    }
}
