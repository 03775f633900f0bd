package com.torsavio.hse28_2.furniture

import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController
import com.torsavio.hse28_2.furniture.Controller.FurnitureListViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A tap on a row opens the piece's detail: its pictures, price, title and description, and its seller's contact. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class FurnitureDetailTest {

    // Each test starts from (and leaves behind) the data set's pieces.
    @Before
    @After
    fun restorePieces() = backend.FurnitureApi.reset()


    @Test
    fun aRowOpensThePiecesDetailWithItsPicturesPriceAndSeller() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/furniture")
        val rows = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureListViewController>().firstOrNull()?.recyclerView?.takeIf { it.childCount > 0 }
        }
        assertNotNull("the furniture list was not shown: ${AppStart.dialogText()}", rows)
        // The first row is the newest VIP piece.
        val piece = Furnitures.pieces().sortedWith(compareBy({ !it["vip"].asBoolean }, { Furnitures.negDate(it) })).first()
        rows!!.getChildAt(0).performClick()

        val price = "$" + "%,d".format(piece["price"].asLong)
        val detail = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureDetail_ViewController>().firstOrNull()?.view
                ?.takeIf { v -> AppStart.texts(v).let { it.contains(price) && it.contains(piece["desc"].asString) } }
        }
        assertNotNull("the detail of ${piece["title"]} did not show its price $price and description: " +
            activity.supportFragmentManager.fragments.filterIsInstance<FurnitureDetail_ViewController>().firstOrNull()?.view?.let { AppStart.texts(it) }, detail)
        val texts = AppStart.texts(detail)
        assertNotNull("title or picture count missing: $texts", texts.takeIf { piece["title"].asString in it && "1/${piece["pics"].asInt}" in it })

        // "Contact the seller" scrolls to the seller's contact: name and phone number.
        detail!!.findViewById<android.view.View>(R.id.tv_detail_contact_seller).performClick()
        val contact = AppStart.waitFor { AppStart.texts(detail).firstOrNull { it.startsWith(piece["contact"].asString) && piece["phone"].asString in it } }
        assertNotNull("the seller's contact is not shown: ${AppStart.texts(detail)}", contact)
    }
}
