package com.torsavio.hse28_2.newproperties

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.NewPropertiesListViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewPropertyDetailTest {

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    @Test
    fun tappingADevelopmentOpensItsDetail() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/new-properties")
        val list = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<NewPropertiesListViewController>().firstOrNull()
                ?.getRecyclerView()?.takeIf { (it.adapter?.itemCount ?: 0) > 1 }
        }
        assertNotNull("list not shown", list)
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // The first development row (after the header, if any): its title is the development's name.
        val developments = InputStreamReader(javaClass.getResourceAsStream("/backend/newprops.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        val row = (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .first { v -> developments.any { d -> AppStart.texts(v).any { d["name"].asString in it } } }
        val dev = developments.first { d -> AppStart.texts(row).any { d["name"].asString in it } }
        row.performClick()
        val detail = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<NewHomesDetailViewController>().firstOrNull()
                ?.takeIf { (it.view?.findViewById<RecyclerView>(R.id.rv_new_properties_detail)?.adapter?.itemCount ?: 0) > 0 }
        }
        assertNotNull("detail of ${dev["name"]} not opened", detail)
        val rv = detail!!.requireView().findViewById<RecyclerView>(R.id.rv_new_properties_detail)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        val texts = AppStart.texts(detail.requireView())
        assertTrue("$texts", dev["name"].asString in texts && dev["developer"].asString in texts && dev["address"].asString in texts)
    }
}
