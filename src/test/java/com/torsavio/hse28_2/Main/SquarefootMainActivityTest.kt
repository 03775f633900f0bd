package com.torsavio.hse28_2.Main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SquarefootMainActivityTest {

    private fun backendData(name: String): List<JsonObject> = backendJson(name).asJsonArray.map { it.asJsonObject }

    private fun backendJson(name: String) =
        InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }

    /** The first view under [view] (depth first) that is a text view showing [text]. */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun startShowsTheHomeScreenWithTheBackendData() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val shown = AppStart.texts(home!!.view)

        // The cover story is the newest of the category its row is named after and opens (4122).
        val newest = backendData("news.json").filter { it["cat_id"].asInt == 4122 }.maxByOrNull { it["date"].asString }!!
        assertTrue("cover story missing in $shown", shown.contains(newest["title"].asString))
        assertEquals(newest["cat"].asString, home.requireView().findViewById<TextView>(R.id.tv_home_news).text.toString())
        // The popular districts carry the number of listings the replacement counted for each.
        backendData("properties.json").groupingBy { it["district"].asString }.eachCount().forEach { (district, count) ->
            assertTrue("district $district missing in $shown", shown.contains("$district ($count)"))
        }
        // The popular-estate carousel shows ranked estates of a district.
        val estates = backendData("estates.json").map { "1. " + it["name"].asString }
        val first = AppStart.waitFor(5_000) { AppStart.texts(home.view).firstOrNull { it in estates } }
        assertNotNull("no popular estates shown", first)
        // A tap on the estate's price line opens the estate's page.
        val name = findText(home.requireView(), first!!)!!
        val line = (name.parent as ViewGroup).findViewById<View>(R.id.tv_estate_price).parent as View
        assertTrue("the price line has no height", line.height > 0 && line.hasOnClickListeners())
        line.performClick()
        assertNotNull("the estate's page was not opened", AppStart.waitFor {
            activity.supportFragmentManager.fragments.firstOrNull { it is com.torsavio.hse28_2.estate.controller.EstateDetailViewController && it.isResumed }
        })
    }

    @Test
    fun homeLanguageSheetReloadsTheHomeInTheChosenLanguage() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val translations = backendJson("site.json").asJsonObject.getAsJsonObject("translations")
        val counts = backendData("properties.json").groupingBy { it["district"].asString }.eachCount()
        for ((row, lang, label) in listOf(Triple("繁體中文", "tc", "繁體中文"), Triple("简体中文", "cn", "简体中文"), Triple("ENGLISH", "en", "English"))) {
            home!!.requireView().findViewById<View>(R.id.tv_home_language).performClick()
            val sheet = AppStart.waitFor(2_000) { ShadowDialog.getLatestDialog() as? BottomSheetDialog }!!
            findText(sheet.window!!.decorView, row)!!.performClick()
            // The districts as the replacement names them in that language, with their listing counts.
            val names = translations.getAsJsonObject(lang)
            val expected = counts.map { (d, n) -> "${names?.get(d)?.asString ?: d} ($n)" } + label
            val shown = AppStart.waitFor { AppStart.texts(home.view).takeIf { it.containsAll(expected) } }
            assertNotNull("home not reloaded in $lang: ${AppStart.texts(home.view)}", shown)
        }
    }

    @Test
    fun failingInitShowsTheErrorAndRetryReachesHome() {
        BackendServer.failInitApp(1)
        try {
            val activity = AppStart.launch().get()
            val dialog = AppStart.waitFor(10_000) { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertNotNull("no error dialog", dialog)
            val message = dialog!!.findViewById<TextView>(android.R.id.message)?.text.toString()
            assertTrue("unexpected message $message", message.contains("20003"))
            assertEquals(null, activity.supportFragmentManager.findFragmentByTag("HomeVC"))

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertNotNull("retry did not reach the home screen (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        } finally {
            BackendServer.failInitApp(0)
        }
    }

    @Test
    fun startWithoutNetworkShowsTheErrorAndRetryReachesHome() {
        val activity = AppStart.launch(online = false).get()
        val dialog = AppStart.waitFor(5_000) { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertNotNull("no error dialog", dialog)
        val message = dialog!!.findViewById<TextView>(android.R.id.message)?.text.toString()
        assertTrue("unexpected message $message", message.contains("20001"))
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("HomeVC"))

        // Back online, the dialog's retry runs the start again.
        AppStart.setOnline(true)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertNotNull("retry did not reach the home screen (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
    }
}
