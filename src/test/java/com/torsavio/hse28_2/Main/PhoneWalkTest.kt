package com.torsavio.hse28_2.Main

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torsavio.hse28_2.home.controller.HomeViewController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.ImageCarousel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app on a phone of 360x740 dp, walked by touch from its start: the start banner's Close, each cell of the
 * home's tools menu, the first item of the page it opens, and sign-in from the member centre's dialog. On each
 * screen every control and text that shows has a size, lies across the window, and a touch at its middle
 * reaches it (no view of its own page lies over it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class PhoneWalkTest {

    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun ancestors(v: View) = generateSequence(v.parent as? View) { it.parent as? View }

    private fun name(v: View) = v.javaClass.simpleName +
        (if (v.id != View.NO_ID) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else "") +
        ((v as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " '$it'" } ?: "")

    private fun page(v: View): Any = runCatching { FragmentManager.findFragment<Fragment>(v) }.getOrNull() ?: v.rootView

    /** The view that a touch at (x, y) meets first: the topmost shown view there that takes taps or draws a background. */
    private fun topmost(v: View, x: Int, y: Int): View? {
        val r = Rect()
        if (v.visibility != View.VISIBLE || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) return null
        if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) topmost(v.getChildAt(i), x, y)?.let { return it }
        return v.takeIf { it.isClickable || it.background != null }
    }

    /** A touch at the middle of [view], given to its window as a finger's down and up. */
    private fun touch(view: View) {
        val r = Rect().also { assertTrue("${name(view)} does not show", view.getGlobalVisibleRect(it)) }
        val root = view.rootView
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(now, now, action, r.exactCenterX(), r.exactCenterY(), 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        AppStart.waitFor(1_500) { null }
    }

    /** The controls and texts that show on the screen [root] (the window, or a dialog's), checked as a user sees them. */
    private fun checkScreen(where: String, root: View) {
        val faults = mutableListOf<String>()
        for (v in all(root)) {
            val text = v is TextView && !v.text.isNullOrBlank()
            if (!v.isShown || !(v.hasOnClickListeners() || v is EditText || text)) continue
            // A picture slider's placeholder only keeps taps from the views beneath it: it shows nothing of its own.
            if (v.id == R.id.fl_nothing) continue
            val scrollsV = ancestors(v).any { it is ScrollView || it is NestedScrollView || it is RecyclerView || it is AbsListView || it is android.webkit.WebView }
            val scrollsH = ancestors(v).any { it is HorizontalScrollView || it is RecyclerView || it is ViewPager || it is ViewPager2 }
            val r = Rect()
            if (!v.getGlobalVisibleRect(r)) {
                // Wholly out of sight: 0 px, or cut off by a parent that does not scroll it into view.
                if (v.width == 0 || v.height == 0 || !(scrollsV || scrollsH)) faults += "${name(v)} is ${v.width}x${v.height} px and does not show"
                continue
            }
            val at = IntArray(2).also { v.getLocationOnScreen(it) }
            if (!scrollsH && (at[0] < 0 || at[0] + v.width > root.width + 1)) faults += "${name(v)} runs off the screen's side"
            if (!scrollsV && at[1] + v.height > root.height + 1) faults += "${name(v)} runs off the screen's foot"
            val hit = topmost(root, r.centerX(), r.centerY())
            // A page lying over an earlier page hides it whole; within a page, nothing lies over a control.
            if (hit != null && page(hit) == page(v) && hit !== v && ancestors(hit).none { it === v } && ancestors(v).none { it === hit } &&
                (v.hasOnClickListeners() || v is EditText)) faults += "${name(v)} lies under ${name(hit)}"
        }
        assertEquals("$where: $faults", emptyList<String>(), faults)
    }

    private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun checkShowing(where: String, activity: SquarefootMainActivity) {
        shownDialog()?.let { checkScreen("$where (dialog)", it.window!!.decorView) } ?: checkScreen(where, activity.window.decorView)
    }

    private fun start(): Pair<SquarefootMainActivity, HomeViewController> {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown", home)
        // The start banner covers the home until its Close is tapped.
        val close = AppStart.waitFor(10_000) {
            all(activity.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.startsWith(activity.getString(R.string.common_close)) }
        }
        close?.let { touch(it) }
        checkScreen("home", activity.window.decorView)
        return activity to home!!
    }

    @Test
    fun eachWayInFromTheStartShowsItsControlsWholeAndWithinReach() {
        var (activity, home) = start()
        val pages = home.requireView().findViewById<ImageCarousel>(R.id.carousel_home_tools).dataSize
        val walked = mutableListOf<String>()
        for (page in 0 until pages) for (index in 0 until AppStart.toolsPage(home, page).childCount) {
            val cell = AppStart.toolsPage(home, page).getChildAt(index)
            val name = cell.findViewById<TextView>(R.id.tv_name).text.toString()
            touch(cell)
            AppStart.waitFor(2_000) { null }
            checkShowing(name, activity)
            shownDialog()?.let { dialog ->
                // Signed out, the member centre asks to log in first: its Confirm opens sign-in.
                all(dialog.window!!.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString().equals(activity.getString(R.string.common_confirm), true) }
                    ?.let { touch(it); AppStart.waitFor(2_000) { null }; checkShowing("$name > sign-in", activity) }
            }
            // The page's first item, as a user taps it.
            val list = all(activity.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.isShown && it.getGlobalVisibleRect(Rect()) && it.childCount > 0 && it.getChildAt(0).hasOnClickListeners() }
            list?.getChildAt(0)?.let { touch(it); AppStart.waitFor(2_000) { null }; checkShowing("$name > first item", activity) }
            walked += name
            // Back to a fresh start, where the next cell shows.
            activity.finish()
            start().let { activity = it.first; home = it.second }
        }
        assertEquals("cells walked: $walked", 14, walked.size)
    }
}
