package com.torsavio.hse28_2.furniture

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.furniture.Controller.FurnitureListViewController
import java.io.InputStreamReader

/** What the furniture tests read: the replacement's pieces and what the furniture screens show. */
object Furnitures {

    fun pieces(): List<JsonObject> =
        InputStreamReader(javaClass.getResourceAsStream("/backend/furniture.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }

    /** For sorting newest first. */
    fun negDate(piece: JsonObject): Long = -java.time.LocalDate.parse(piece["date"].asString).toEpochDay()

    /** The texts the furniture list shows. */
    fun listTexts(activity: Activity): List<String> =
        (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<FurnitureListViewController>().firstOrNull()?.view?.let { AppStart.texts(it) }.orEmpty()

    /** The titles of [pieces] the list shows, when at least two of them are shown and they are the first of [pieces], in order. */
    fun shownTitles(activity: Activity, pieces: List<JsonObject>): List<String>? {
        val texts = listTexts(activity)
        val titles = pieces.map { it["title"].asString }
        return titles.filter { it in texts }.takeIf { it.size >= minOf(2, titles.size) && it == titles.take(it.size) }
            ?.takeIf { shown -> shown.map { texts.indexOf(it) } == shown.map { texts.indexOf(it) }.sorted() }
    }

    /** The first shown view under [root] whose text is [text]. */
    fun viewWithText(root: View?, text: String): View? = when {
        root == null || root.visibility != View.VISIBLE -> null
        root is TextView && root.text?.toString()?.trim() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
        else -> null
    }
}
