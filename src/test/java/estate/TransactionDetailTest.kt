package estate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.picturegallery.PictureGalleryFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionDetailTest {

    private fun data(name: String) = InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8)
        .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }

    @Test
    fun dealLinkOpensTheDealAndItsPicturesOpenInTheGallery() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val estate = data("estates.json")[1]
        val deal = estate["transactions"].asJsonArray.last().asJsonObject
        // A deal's link: url_check answers estate / transaction, the registry opens the deal's page.
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/estate_page/transaction/${deal["id"].asString}")
        val page = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<TransactionDetailFragment>().firstOrNull()
                ?.takeIf { (it.view?.findViewById<RecyclerView>(R.id.rv_trans_detail)?.adapter?.itemCount ?: 0) > 2 }
        }
        assertNotNull("deal ${deal["id"]} not shown", page)
        // Its rows, scrolled through one by one: the estate and the deal's unit.
        val list = page!!.requireView().findViewById<RecyclerView>(R.id.rv_trans_detail)
        val texts = (0 until list.adapter!!.itemCount).flatMap { i ->
            list.scrollToPosition(i)
            AppStart.texts(AppStart.waitFor(2_000) { list.findViewHolderForAdapterPosition(i) }?.itemView)
        }
        assertTrue("$texts", estate["name"].asString in texts && deal["block"].asString in texts)

        // "Show all" over the slider opens the gallery: the estate's picture, then one per listing in it.
        list.scrollToPosition(0)
        AppStart.waitFor(2_000) { list.findViewHolderForAdapterPosition(0) }!!.itemView.findViewById<View>(R.id.fl_pic_gallery).performClick()
        val listings = data("properties.json").count { it["estate_id"].asString == estate["id"].asString }
        val rows = 1 + if (listings > 2) (listings + 1) / 2 else 1
        val gallery = AppStart.waitFor {
            page.childFragmentManager.fragments.filterIsInstance<PictureGalleryFragment>().firstOrNull()?.takeIf { it.isResumed }
        }
        assertNotNull("gallery not opened", gallery)
        val tabs = gallery!!.requireView().findViewById<TabLayout>(R.id.tl_pic_type_nav)
        assertEquals(listOf("Estate", "Listings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)?.text.toString() })
        assertEquals(rows, gallery.getRecyclerView()?.adapter?.itemCount)
    }
}
