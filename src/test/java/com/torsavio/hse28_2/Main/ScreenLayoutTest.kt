package com.torsavio.hse28_2.Main

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A page opened from a link, read as the screen lays it out (360x1200 dp): it covers the home screen
 * with an opaque background from the top of the window, shows its texts, and no text lies on another.
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ScreenLayoutTest(private val link: String, private val minTexts: Int, private val rows: List<String>) {

    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun links() = listOf(
            // the search's rows (pictures, title, price, district, area), the settings' rows, the calculator's form
            arrayOf("property/buy", 12, listOf<String>()),
            arrayOf("setting", 10, listOf("settings_language", "settings_push_notification_setting", "settings_clear_cache", "settings_more_contact_us")),
            arrayOf("mortgage", 20, listOf<String>()),
            // the price index's toolbar title over its sections; the serviced apartments' toolbar, menu bar and sort button over the list
            arrayOf("epi", 10, listOf("epi")),
            arrayOf("service-apartment", 12, listOf<String>())
        ).map { arrayOf("https://www.primary.example/en/${it[0]}", it[1], it[2]) }
    }

    private fun texts(v: View, screen: Rect): List<Pair<TextView, Rect>> = when {
        !v.isShown -> emptyList()
        v is TextView -> {
            // the part of the text that its parents let show
            val r = Rect()
            if (v.text.isNullOrBlank() || !v.getGlobalVisibleRect(r) || !r.intersect(screen)) emptyList() else listOf(v to r)
        }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it), screen) }
        else -> emptyList()
    }

    @Test
    fun theLinkedPageIsOpaqueAndReadable() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SquarefootMainActivity::class.java).putExtra("check_url", link)
        val activity = AppStart.launch(intent).get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val screen = Rect(0, 0, content.width, content.height)
        val page = AppStart.waitFor {
            activity.supportFragmentManager.fragments.lastOrNull { it.tag?.startsWith("AppNavigation_") == true && it.isResumed }
                ?.view?.takeIf { texts(it, screen).size >= minTexts }
        }
        assertNotNull("the page showed too few texts: ${activity.supportFragmentManager.fragments.lastOrNull()?.view?.let { AppStart.texts(it) }}", page)
        AppStart.waitFor(1_000) { null }

        // The page fills the window from its top and hides the home screen beneath it.
        val at = IntArray(2).also { page!!.getLocationOnScreen(it) }
        val top = IntArray(2).also { content.getLocationOnScreen(it) }
        assertEquals("the page does not start at the top of the window", top[1], at[1])
        assertEquals(content.height, page!!.height)
        assertTrue("the page is see-through", (page.background as? ColorDrawable)?.alpha == 255)

        val shown = texts(page, screen)
        val labels = rows.map { activity.getString(activity.resources.getIdentifier(it, "string", activity.packageName)) }
        assertTrue("rows missing from ${shown.map { it.first.text }}", labels.all { l -> shown.any { it.first.text.toString() == l } })
        assertApart(shown)
        // Read on down the page as a user scrolls: its lower rows are laid out too, just as readable.
        val list = lists(page).filter { it.canScrollVertically(1) && it.getGlobalVisibleRect(Rect()) }.maxByOrNull { it.height }
        repeat(6) {
            list?.scrollBy(0, list.height / 2)
            AppStart.waitFor(200) { null }
            assertApart(texts(page, screen))
        }
    }

    private fun assertApart(shown: List<Pair<TextView, Rect>>) {
        for (i in shown.indices) for (j in i + 1 until shown.size) {
            val (a, ra) = shown[i]
            val (b, rb) = shown[j]
            assertTrue("'${a.text}' lies on '${b.text}'", !Rect.intersects(ra, rb))
        }
    }

    private fun lists(v: View): List<RecyclerView> =
        listOfNotNull(v as? RecyclerView) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList())
}
