package com.torsavio.hse28_2.property

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.property.FormsTestSupport.tap
import com.torsavio.hse28_2.property.controller.ValuationDetailViewController
import com.torsavio.hse28_2.property.controller.ValuationViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The valuation link: the estates to value, and a flat's estimate from its estate's deals. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ValuationTest {

    private fun open(): Pair<SquarefootMainActivity, ValuationViewController> {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/valuation")
        val screen = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<ValuationViewController>().firstOrNull()
                ?.takeIf { "Seaside Plaza (Tseung Kwan O)" in AppStart.texts(it.view) }
        }
        assertNotNull("the valuation screen with the estates was not shown", screen)
        return activity to screen!!
    }

    /** Types [name] in the estate search and presses the keyboard's search key. */
    private fun search(screen: ValuationViewController, name: String) {
        val field = screen.view!!.findViewById<EditText>(R.id.edtSearch)
        field.setText(name)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun views(v: View?): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v)

    /** Opens the picker titled [label] under [form] and taps its [option] (the picker ignores taps within 500 ms). */
    private fun pick(form: () -> View?, label: String, option: String): Boolean {
        var row: View = AppStart.waitFor { views(form()).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == label } } ?: return false
        while (row.id != R.id.form_cus_dialog_picker) row = row.parent as? View ?: return false
        Thread.sleep(600)
        row.performClick()
        var item: View = AppStart.waitFor(5_000) {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                ?.let { d -> views(d).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == option } }
        } ?: return false
        while (item.id != R.id.custom_dialog_picker_item) item = item.parent as? View ?: return false
        item.performClick()
        AppStart.waitFor(300) { null }
        return true
    }

    @Test
    fun aFlatIsValuedFromItsEstatesDeals() {
        val (activity, screen) = open()
        search(screen, "Harbour View")
        assertTrue(tap({ screen.view }, "Harbour View Garden (Tsim Sha Tsui)"))
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<ValuationDetailViewController>().firstOrNull()
                ?.takeIf { it.view != null && "Block" in AppStart.texts(it.view).joinToString() }
        }
        assertNotNull("the valuation form did not show the blocks: ${AppStart.texts(screen.view)}", form)
        val view = { form!!.view }
        assertTrue(pick(view, activity.getString(R.string.trans_news_form_block), "Block 1"))
        AppStart.waitFor { "Floor" in AppStart.texts(view()).joinToString().substringAfter("Block 1") }
        assertTrue(pick(view, activity.getString(R.string.trans_news_form_floor), "Floor 5"))
        AppStart.waitFor { "Flat" in AppStart.texts(view()).joinToString().substringAfter("Floor 5") }
        assertTrue(pick(view, activity.getString(R.string.trans_news_form_unit), "Flat B"))
        assertTrue(tap(view, activity.getString(R.string.home_valuation)))
        // Five newest sales at $11,927 a square foot, times flat B's 457 ft² (its last sale); the lease's rent likewise.
        val shown = AppStart.waitFor { AppStart.texts(view()).takeIf { "HKD \$5,450,000" in it } }
        assertNotNull("no estimate: ${AppStart.texts(view())} ${AppStart.dialogText()}", shown)
        assertTrue("$shown", listOf("Harbour View Garden, Block 1, Floor 5, Flat B", "\$16,900", "3.7%", "457 ft²").all { it in shown!! })
        // The form's title sits in its bar beside the back arrow, and a read-only value is readable (not the faint disabled grey).
        val title = view()!!.findViewById<TextView>(R.id.tv_tool_bar_title)
        assertTrue("title at ${title.left},${title.top}", title.text.toString() == activity.getString(R.string.home_valuation) && title.left >= view()!!.findViewById<View>(R.id.rl_tool_bar_back).right && title.top < 48 * activity.resources.displayMetrics.density)
        val range = views(view()).filterIsInstance<EditText>().first { it.text.startsWith("\$5,") }
        assertTrue("value colour ${Integer.toHexString(range.currentTextColor)}", android.graphics.Color.alpha(range.currentTextColor) == 255)
        // Back returns to the estates (their footer, the recent valuations, is refreshed on the way).
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull(AppStart.waitFor { screen.view?.takeIf { it.isShown && "Harbour View Garden (Tsim Sha Tsui)" in AppStart.texts(it) } })
    }

    @Test
    fun anEstateNameThatMatchesNothingIsSaidSo() {
        val (_, screen) = open()
        search(screen, "Nowhere Towers")
        val notFound = AppStart.waitFor {
            screen.view!!.findViewById<View>(R.id.tv_property_valuation_not_found).takeIf { it.visibility == View.VISIBLE }
        }
        assertNotNull("the not-found line was not shown: ${AppStart.texts(screen.view)}", notFound)
        assertTrue(AppStart.texts(screen.view).none { "Harbour View Garden" in it })
    }
}
