package com.torsavio.hse28_2.furniture

import android.view.View
import android.widget.CheckBox
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.furniture.Controller.FurnitureListViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A row's heart keeps the piece as a favourite (on the device); the toolbar's heart lists the favourites only. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class FurnitureFavouriteTest {

    // Each test starts from (and leaves behind) the data set's pieces.
    @Before
    @After
    fun restorePieces() = backend.FurnitureApi.reset()


    @Test
    fun aFavouriteIsKeptAndTheFavouritesListShowsOnlyIt() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")
        val all = Furnitures.pieces().sortedWith(compareBy({ !it["vip"].asBoolean }, { Furnitures.negDate(it) }))
        val favourite = all[1]["title"].asString
        // The second row's heart, once the list shows that row.
        fun row() = activity.supportFragmentManager.fragments.filterIsInstance<FurnitureListViewController>().firstOrNull()?.recyclerView
            ?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { favourite in AppStart.texts(it) } }
        assertNotNull("the furniture list does not show $favourite: ${Furnitures.listTexts(activity)}", AppStart.waitFor { row() })
        row()!!.findViewById<View>(R.id.fl_fav).performClick()
        assertNotNull("the heart is not ticked", AppStart.waitFor { row()?.findViewById<CheckBox>(R.id.cb_fav)?.takeIf { it.isChecked } })

        activity.findViewById<View>(R.id.iv_tool_bar_fav).performClick()
        val shown = AppStart.waitFor { Furnitures.listTexts(activity).takeIf { t -> favourite in t && all.none { it["title"].asString != favourite && it["title"].asString in t } } }
        assertNotNull("the favourites list does not show $favourite alone: ${Furnitures.listTexts(activity)}", shown)
    }
}
