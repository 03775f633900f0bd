package com.torsavio.hse28_2.estate

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EstateFloorPlanTest {

    @Test
    fun tappingAFloorPlanCardOpensThePlansFullScreen() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val estate = InputStreamReader(javaClass.getResourceAsStream("/backend/estates.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.first()
        val blocks = estate["blocks"].asInt
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page/detail/${estate["id"].asString}")
        // The estate page's floor plan section: one card per block, their plans gathered for the full-screen slider.
        val page = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<EstateDetailViewController>().firstOrNull()?.takeIf { it.isResumed } }
        assertNotNull("estate page not shown", page)
        val list = page!!.requireView().findViewById<RecyclerView>(R.id.rv_estate_detail)
        val section = AppStart.waitFor {
            val at = page.detailAdapter.indexOfTag(EstateDetailAdapter.TAG.FloorPlanCardSlider.ordinal)
            if (at >= 0) list.scrollToPosition(at)
            (list.findViewHolderForAdapterPosition(at) as? EstateDetailAdapter.DetailViewHolder)?.takeIf { it.imageUrls.size == blocks }
        }
        assertNotNull("floor plan section with $blocks plans not shown", section)
        val card = AppStart.waitFor { section!!.binding.imageFrame.findViewById<android.view.View>(R.id.card)?.takeIf { it.isShown } }
        assertNotNull("no floor plan card shown", card)

        card!!.performClick()
        val slider = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<ImageSliderFragment>().firstOrNull() }
        assertNotNull("tapping a plan card opened nothing", slider)
        assertEquals((1..blocks).map { "estate${estate["id"].asString}_block${it}_plan.jpg" }, slider!!.requireArguments().getStringArrayList("param1")?.map { it.substringAfterLast('/') })
        // the slider's page shows the first of the plans, with its place among them
        assertNotNull("the plans' page shows no \"1 / $blocks\"", AppStart.waitFor { slider.view?.takeIf { v -> AppStart.texts(v).contains("1 / $blocks") } })
    }
}
