package com.torsavio.hse28_2.Main

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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

    private fun backendData(name: String): List<JsonObject> =
        InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8).use { reader ->
            JsonParser.parseReader(reader).asJsonArray.map { it.asJsonObject }
        }

    @Test
    fun startShowsTheHomeScreenWithTheBackendData() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val shown = AppStart.texts(home!!.view)

        // The cover story is the newest news item.
        val newest = backendData("news.json").maxByOrNull { it["date"].asString }!!
        assertTrue("cover story missing in $shown", shown.contains(newest["title"].asString))
        // The popular districts carry the number of listings the replacement counted for each.
        backendData("properties.json").groupingBy { it["district"].asString }.eachCount().forEach { (district, count) ->
            assertTrue("district $district missing in $shown", shown.contains("$district ($count)"))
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
