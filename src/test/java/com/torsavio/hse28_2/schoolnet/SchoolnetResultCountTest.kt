package com.torsavio.hse28_2.schoolnet

import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SchoolnetResultCountTest {

    @Test
    fun schoolListSaysHowManySchoolNetsItFound() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/schoolnet")
        val schools = InputStreamReader(javaClass.getResourceAsStream("/backend/schools.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.size()
        // The list's count sentence (list_data_count) carries the number of schools the replacement found.
        val toast = AppStart.waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("Found") } }
        assertEquals("Found $schools school nets", toast)
    }
}
