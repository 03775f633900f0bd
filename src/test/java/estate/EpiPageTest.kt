package estate

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.epi.controller.EPIFragment
import java.io.InputStreamReader
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall screen, so that the page lays out its chart too.
@Config(qualifiers = "w360dp-h1200dp")
class EpiPageTest {

    private fun textView(view: View?, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text?.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun epiLinkShowsTheIndexOfTheReplacementsNewestMonth() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        // The shipped buy deals by month: the index is each month's average price per ft².
        val deals = InputStreamReader(javaClass.getResourceAsStream("/backend/estates.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray
            .flatMap { it.asJsonObject["transactions"].asJsonArray.map { t -> t.asJsonObject } }
            .filter { it["buyRent"].asString == "buy" }
        val month = deals.maxOf { it["date"].asString.substring(0, 7) }
        val ofMonth = deals.filter { it["date"].asString.startsWith(month) }
        val average = ofMonth.sumOf { it["price"].asDouble / it["area"].asDouble } / ofMonth.size
        val index = String.format(Locale.ROOT, "$%,d", Math.round(average))

        // An app link to the index: url_check answers with the epi target, the registry opens its page.
        home!!.navigationDelegate.openUrl("https://www.primary.example/tc/epi")
        val page = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<EPIFragment>().firstOrNull()
                ?.takeIf { p -> AppStart.texts(p.view).any { index in it } }
        }
        assertNotNull("EPI page with the index $index not shown", page)
        // Its chart draws the index by month: a point for each month with deals.
        val months = deals.map { it["date"].asString.substring(0, 7) }.toSet().size
        val chart = AppStart.waitFor { chart(page!!.view)?.takeIf { it.data != null } }
        assertEquals(months, chart?.data?.entryCount)
        // its x axis names the months, the first month first
        assertEquals(deals.minOf { it["date"].asString.substring(0, 7) }, chart!!.xAxis.valueFormatter.getFormattedValue(0f))
    }

    private fun chart(view: View?): LineChart? = when (view) {
        is LineChart -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { chart(view.getChildAt(it)) }
        else -> null
    }
}
