package com.torsavio.hse28_2.Main

import android.view.ViewGroup
import android.widget.TextView
import com.torsavio.hse28_2.property.controller.PropertyViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A popular district's "Search" on the home screen (its link carries the district's name, space and all) opens the property search. */
@RunWith(RobolectricTestRunner::class)
class HomeDistrictSearchTest {

    @Test
    fun aDistrictsSearchButtonOpensThePropertySearch() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val districts = home!!.requireView().findViewById<ViewGroup>(R.id.ll_home_districts)
        val row = (0 until districts.childCount).map { districts.getChildAt(it) as ViewGroup }
            .first { (it.getChildAt(0) as TextView).text.startsWith("Causeway Bay") }
        row.getChildAt(1).performClick()

        val search = AppStart.waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is PropertyViewController && it.isResumed } }
        assertNotNull("the district's search was not opened", search)
        assertNull("a web page was opened instead", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
    }
}
