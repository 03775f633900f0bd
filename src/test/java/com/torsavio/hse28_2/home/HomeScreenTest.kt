package com.torsavio.hse28_2.home

import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.home.controller.HomeViewController
import com.torsavio.hse28_2.home.controller.SearchTermLinkSpan
import com.torsavio.hse28_2.member.dradalio.controller.AddDradaLioFormViewController
import com.torsavio.hse28_2.member.startLoggedIn
import com.torsavio.hse28_2.news.Controller.NewsDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.NewPropertiesListViewController
import com.torsavio.hse28_2.newproperties.Controller.NewPropertiesViewController
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.controller.PropertyViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.imaginativeworld.whynotimagecarousel.ImageCarousel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import webview.WebViewActivity

@RunWith(RobolectricTestRunner::class)
// The phone size the home is drawn for, tall enough that the home lays out its sections.
@Config(qualifiers = "w360dp-h1200dp")
class HomeScreenTest {

    private fun backendData(name: String): List<JsonObject> =
        InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }

    private fun startHome(): Pair<SquarefootMainActivity, HomeViewController> {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        return activity to home!!
    }

    /** The views under [view] (itself included) that [match] accepts, depth first. */
    private fun find(view: View?, match: (View) -> Boolean): List<View> = when {
        view == null -> emptyList()
        view is ViewGroup -> listOfNotNull(view.takeIf(match)) + (0 until view.childCount).flatMap { find(view.getChildAt(it), match) }
        else -> listOfNotNull(view.takeIf(match))
    }

    /** The first screen shown since [before] (a screen's own menu and list fragments come after it). */
    private fun newScreen(activity: SquarefootMainActivity, before: Set<Fragment>): Fragment? =
        activity.supportFragmentManager.fragments.firstOrNull { it !in before && it.isResumed }

    /** The card carousel under the heading [title] on the home screen. */
    private fun cardCarousel(home: HomeViewController, title: Int): ImageCarousel {
        val sliders = home.requireView().findViewById<ViewGroup>(R.id.ll_home_card_sliders)
        val heading = (0 until sliders.childCount).first { (sliders.getChildAt(it) as? TextView)?.text == home.getString(title) }
        return sliders.getChildAt(heading + 1) as ImageCarousel
    }

    @Test
    fun toolsMenuCellsOpenTheirSections() {
        val start = startHome()
        val first = start.second
        val pages = first.requireView().findViewById<ImageCarousel>(R.id.carousel_home_tools).dataSize
        val cells = (0 until pages).flatMap { page -> (0 until AppStart.toolsPage(first, page).childCount).map { page to it } }
        val opened = mutableMapOf<String, String>()
        var current = start
        for ((page, index) in cells) {
            // One start serves the cells one after another, each screen opening over the last; a screen that
            // can't open over an earlier one (their menu fragments share tags) is tapped again from a
            // fresh start, where it must open.
            for (fresh in listOf(false, true)) {
                val (activity, home) = if (fresh) startHome() else current
                current = activity to home
                val cell = AppStart.toolsPage(home, page).getChildAt(index)
                val name = cell.findViewById<TextView>(R.id.tv_name).text.toString()
                val before = activity.supportFragmentManager.fragments.toSet()
                try {
                    cell.performClick()
                    opened[name] = AppStart.waitFor {
                        newScreen(activity, before)?.javaClass?.simpleName
                            ?: shadowOf(activity).nextStartedActivity?.component?.className?.takeIf { it == WebViewActivity::class.java.name }?.let { "browser" }
                    } ?: "nothing"
                    break
                } catch (e: IllegalStateException) {
                    if (fresh) throw e
                }
            }
        }
        assertEquals("cells: $opened", 14, opened.size)
        // Each section opens a screen of the app, not the in-app browser.
        opened.forEach { (name, screen) -> assertTrue("$name opened $screen", screen != "nothing" && screen != "browser") }
        assertEquals("PropertyViewController", opened["Rent"])
        assertEquals("NewPropertiesViewController", opened["New developments"])
        assertEquals("SettingsFragment", opened["Settings"])
    }

    @Test
    fun cardSlidersShowTheirCardsAndOpenTheirPages() {
        val (activity, home) = startHome()
        val newestBuy = backendData("properties.json").filter { it["buyRent"].asString == "buy" }.maxByOrNull { it["date"].asString }!!
        val sell = cardCarousel(home, R.string.home_slider_sell)
        val card = AppStart.waitFor {
            sell.recyclerView.findViewHolderForAdapterPosition(sell.currentVirtualPosition)?.itemView?.findViewById<View>(R.id.card)
                ?.takeIf { AppStart.texts(it).contains(newestBuy["title"].asString) }
        }
        assertNotNull("the newest listing for sale is not the first card: ${AppStart.texts(sell)}", card)
        var before = activity.supportFragmentManager.fragments.toSet()
        card!!.performClick()
        assertTrue(AppStart.waitFor { newScreen(activity, before) } is PropertyDetailViewController)

        val newest = backendData("news.json").maxByOrNull { it["date"].asString }!!
        val news = cardCarousel(home, R.string.home_slider_news)
        val newsCard = AppStart.waitFor {
            news.recyclerView.findViewHolderForAdapterPosition(news.currentVirtualPosition)?.itemView?.findViewById<View>(R.id.card)
                ?.takeIf { AppStart.texts(it).contains(newest["title"].asString) }
        }
        assertNotNull("the newest article is not the first card: ${AppStart.texts(news)}", newsCard)
        before = activity.supportFragmentManager.fragments.toSet()
        newsCard!!.performClick()
        assertTrue(AppStart.waitFor { newScreen(activity, before) } is NewsDetailViewController)

        val development = backendData("newprops.json").first()["name"].asString
        val developments = cardCarousel(home, R.string.home_slider_new_properties)
        val developmentCard = AppStart.waitFor {
            developments.recyclerView.findViewHolderForAdapterPosition(developments.currentVirtualPosition)?.itemView?.findViewById<View>(R.id.card)
                ?.takeIf { AppStart.texts(it).contains(development) }
        }
        assertNotNull("the first development is not the first card: ${AppStart.texts(developments)}", developmentCard)
        before = activity.supportFragmentManager.fragments.toSet()
        developmentCard!!.performClick()
        assertTrue(AppStart.waitFor { newScreen(activity, before) } is NewHomesDetailViewController)
    }

    @Test
    fun homeListingsShowTheNewestForSaleWithFavouriteAndOpenTheListing() {
        val (activity, home) = startHome()
        val newest = backendData("properties.json").filter { it["buyRent"].asString == "buy" }
            .sortedByDescending { it["date"].asString }.take(10)
        val list = home.requireView().findViewById<RecyclerView>(R.id.rv_home_listings)
        val shown = AppStart.waitFor { AppStart.texts(list).takeIf { t -> newest.all { it["title"].asString in t } } }
        assertNotNull("listings missing in ${AppStart.texts(list)}", shown)

        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val favourite = row.findViewById<CheckBox>(R.id.cb_detail_fav)
        favourite.performClick()
        assertTrue(AppStart.waitFor(2_000) { favourite.isChecked.takeIf { it } } == true)
        assertEquals(listOf(newest[0]["id"].asString), DefaultsKeys().propertyBuyFav?.map { it.value })

        // The row's taps share one throttled listener: a user's next tap comes a moment later.
        Thread.sleep(600)
        row.findViewById<View>(R.id.ll_property_content).performClick()
        assertNotNull("the listing was not opened", AppStart.waitFor {
            activity.supportFragmentManager.findFragmentByTag("PropertyDetailVC") as? PropertyDetailViewController
        })
    }

    @Test
    fun locationSpinnerGoesWithTheRentSheetsSearch() {
        val (activity, home) = startHome()
        // The spinner keeps the chosen district (its field, then its value); the rent sheet's "office" row opens that district's search.
        val spinner = home.requireView().findViewById<Spinner>(R.id.sp_home_location)
        spinner.setSelection(3, false)
        val district = spinner.getItemAtPosition(3).toString()
        val chosen = AppStart.waitFor(5_000) { home.getSelectedLocations()?.takeIf { it.size == 2 && district.startsWith(it[1]) } }
        assertEquals("district $district not chosen: ${home.getSelectedLocations()}", "district", chosen?.get(0))
        home.requireView().findViewById<View>(R.id.tv_home_location_rent).performClick()
        val before = activity.supportFragmentManager.fragments.toSet()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_rent).performClick()
        val search = AppStart.waitFor { newScreen(activity, before) as? PropertyViewController }
        assertEquals("rent", search?.arguments?.getString("buyRent"))
        assertEquals("office", search?.arguments?.getString("mobilePageChannel"))
        val (offices, others) = backendData("properties.json").filter { it["buyRent"].asString == "rent" && it["maintype"].asString == "office" }
            .partition { district.startsWith(it["district"].asString) }
        // The rows with pictures don't all fit at once: the user scrolls down the list, reading each row as it shows.
        val seen = mutableSetOf<String>()
        assertNotNull("rent offices not listed in $seen", AppStart.waitFor {
            seen += AppStart.texts(search!!.listFragment.view)
            search.listFragment.recyclerView?.scrollBy(0, 300)
            seen.takeIf { t -> offices.all { it["title"].asString in t } }
        })
        assertTrue("offices of other districts listed in $seen", others.none { it["title"].asString in seen })
    }

    @Test
    fun investmentButtonsAndSloganLinksOpenTheirPages() {
        val (activity, home) = startHome()
        // An investment button opens its price range's search.
        val button = find(home.requireView().findViewById(R.id.ll_home_investment)) { it is TextView && it.text.startsWith("Under") }
        var before = activity.supportFragmentManager.fragments.toSet()
        button.last().performClick()
        val search = AppStart.waitFor { newScreen(activity, before) as? PropertyViewController }
        assertEquals("rent", search?.arguments?.getString("buyRent"))
        // ("Under $15,000": the rents above it are not listed)
        val (cheap, dear) = backendData("properties.json").filter { it["buyRent"].asString == "rent" }.partition { it["price"].asLong <= 15_000 }
        val shown = AppStart.waitFor { AppStart.texts(search!!.listFragment.view).takeIf { t -> cheap.any { it["title"].asString in t } } }
        assertNotNull("rent listings under the price not shown", shown)
        assertTrue("dearer rents listed: $shown", dear.none { it["title"].asString in shown!! })

        // A slogan's term that names a section links to it.
        val subtitle = home.requireView().findViewById<TextView>(R.id.tv_home_subtitle)
        val span = AppStart.waitFor {
            (subtitle.text as? Spanned)?.getSpans(0, subtitle.text.length, SearchTermLinkSpan::class.java)
                ?.firstOrNull { val t = subtitle.text as Spanned; t.substring(t.getSpanStart(it), t.getSpanEnd(it)).equals("new developments", true) }
        }
        assertNotNull("no link in ${subtitle.text}", span)
        before = activity.supportFragmentManager.fragments.toSet()
        span!!.onClick(subtitle)
        val developments = AppStart.waitFor { newScreen(activity, before) as? NewPropertiesViewController }
        assertNotNull("new developments not opened", developments)
        // Its list has loaded the developments (nothing of the screen is still on its way when the test ends).
        val developmentCount = backendData("newprops.json").size
        assertNotNull(AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<NewPropertiesListViewController>().firstOrNull()
                ?.getRecyclerView()?.adapter?.itemCount?.takeIf { it >= developmentCount }
        })
    }

    /**
     * The member leaves the app and comes back to it (the screens opened over the home leave it resumed, so
     * only the app's own pause asks the home again): waits until the home is drawn anew from its data.
     */
    private fun leaveAndReturn(controller: ActivityController<SquarefootMainActivity>, home: HomeViewController): HomeViewController {
        val shown = home.requireView().findViewById<ViewGroup>(R.id.ll_home_districts).getChildAt(0)
        controller.pause().stop().restart().start().resume()
        val again = AppStart.waitFor {
            AppStart.home(controller.get())?.takeIf { it.requireView().findViewById<ViewGroup>(R.id.ll_home_districts).getChildAt(0) !== shown }
        }
        assertNotNull("the home was not asked again", again)
        return again!!
    }

    @Test
    fun aLoggedInAgentsHomeHasTheTransactionButtonThatOpensTheRecordForm() {
        val controller = AppStart.launch()
        val activity = controller.get()
        // A member who is no agent gets no button.
        var home = leaveAndReturn(controller, startLoggedIn(activity, "alex@mail.example", "alex2026"))
        assertFalse(home.requireView().findViewById<View>(R.id.tv_home_transaction).isShown)

        home = leaveAndReturn(controller, startLoggedIn(activity, "agent@mail.example", "agent2026"))
        val button = home.requireView().findViewById<TextView>(R.id.tv_home_transaction)
        assertTrue("no transaction button for the agent", button.isShown)
        assertEquals("Submit a transaction", button.text.toString())
        button.performClick()
        assertNotNull("the transaction record form was not shown (${AppStart.dialogText()})", AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AddDradaLioFormViewController>().firstOrNull()
                ?.takeIf { it.isResumed && it.approvalPicConfig != null }
        })
    }
}
