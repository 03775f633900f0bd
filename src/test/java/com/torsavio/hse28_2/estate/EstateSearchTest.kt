package com.torsavio.hse28_2.estate

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.adapter.EstateListAdapter
import com.torsavio.hse28_2.estate.controller.EstateViewController
import com.torsavio.hse28_2.estate.model.Estate.EstatesItem
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EstateSearchTest {

    /** The text views under [view] whose text [match] accepts. */
    private fun textViews(view: View?, match: (String) -> Boolean): List<TextView> = when (view) {
        is TextView -> listOfNotNull(view.takeIf { match(it.text.toString()) })
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it), match) }
        else -> emptyList()
    }

    @Test
    fun estateLinkListsTheEstatesTheDistrictMenuNarrowsThemAndARowOpensTheEstate() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        // The tools menu's "Estates" cell opens this link; url_check answers estate with no sub-application.
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page")
        // The replacement lists the estates by saleable price per square foot, highest first.
        val estates = InputStreamReader(javaClass.getResourceAsStream("/backend/estates.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.sortedByDescending { it["sqprice"].asInt }
        val names = estates.map { it["name"].asString }
        val screen = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<EstateViewController>().firstOrNull() }
        assertNotNull("the estate search did not open", screen)
        val shown = AppStart.waitFor {
            // A row's title reads "<name>  <district>".
            AppStart.texts(screen!!.listViewModel.view).let { t -> names.filter { n -> t.any { it.startsWith(n) } } }
                .takeIf { it.size >= 2 && it == names.take(it.size) }
        }
        assertNotNull("rows of the estates $names not shown", shown)

        // The district menu: the cheapest estate's district narrows the list to that estate.
        val cheapest = estates.last()
        // The menu's cells until its data comes are placeholders (District, Type, Price, Age); the data's replace them.
        val district = AppStart.waitFor {
            screen!!.menuViewModel.view?.takeIf { "Age" !in AppStart.texts(it) }?.let { m -> textViews(m) { it == "District" }.firstOrNull() }
        }
        assertNotNull("no District menu in ${AppStart.texts(screen!!.menuViewModel.view)}", district)
        // The cell's button is its item layout (the menu binds the pop-up to it).
        generateSequence(district as View) { it.parent as? View }.first { it.parent is RecyclerView }
            .findViewById<View>(R.id.tv_menu_item_layout).performClick()
        val choice = AppStart.waitFor { textViews(screen.binding.menuPopUp) { it.startsWith(cheapest["district"].asString + " (") }.firstOrNull() }
        assertNotNull("district ${cheapest["district"]} not offered in ${AppStart.texts(screen.binding.menuPopUp)}", choice)
        choice!!.performClick()
        textViews(screen.binding.menuPopUp) { it == "OK" }.first().performClick()
        val narrowed = AppStart.waitFor {
            AppStart.texts(screen.listViewModel.view).takeIf { t -> names.filter { n -> t.any { it.startsWith(n) } } == listOf(cheapest["name"].asString) }
        }
        assertNotNull("the list was not narrowed to ${cheapest["name"]}: ${AppStart.texts(screen.listViewModel.view)}", narrowed)

        // A row opens the estate's detail page.
        screen.listViewModel.view!!.findViewById<View>(R.id.ll_estate_row).performClick()
        val detail = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<EstateDetailViewController>().firstOrNull()
                ?.let { AppStart.texts(it.view) }?.takeIf { t -> t.any { cheapest["developer"].asString in it } }
        }
        assertNotNull("the detail page of ${cheapest["name"]} not shown", detail)
    }

    /**
     * With the header row shown, a new list's changes are announced at the rows' own positions, below the header;
     * a list of one takes the header row away first.
     */
    @Test
    fun listChangesAreAnnouncedBelowTheHeader() {
        fun estate(id: String, title: String) = Gson().fromJson("{\"id\":\"$id\",\"search_title\":\"$title\"}", EstatesItem::class.java)
        val adapter = EstateListAdapter(Fragment()).apply { setup(true, null) }
        val seen = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { seen += "insert $positionStart" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { seen += "remove $positionStart" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { seen += "change $positionStart" }
        })
        adapter.onItemsChanged(listOf(estate("1", "Harbour"), estate("2", "Park")))
        adapter.onItemsChanged(listOf(estate("1", "Harbour"), estate("2", "Park Tower")))
        adapter.onItemsChanged(listOf(estate("1", "Harbour")))
        assertEquals(listOf("insert 1", "change 2", "remove 0", "remove 1"), seen)
        assertEquals(1, adapter.itemCount)
    }
}
