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

    /** The name of the piece's category (furniture_menu.json's). */
    fun category(piece: JsonObject): String =
        InputStreamReader(javaClass.getResourceAsStream("/backend/furniture_menu.json")!!, Charsets.UTF_8).use { JsonParser.parseReader(it) }
            .asJsonObject["categories"].asJsonArray.flatMap { it.asJsonObject["children"].asJsonArray }.map { it.asJsonObject }
            .first { it["id"].asString == piece["cat_id"].asString }["name"].asString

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

/** What a member does on the furniture screens: logs in, fills the post form, answers its dialogs. */
object FurnitureUser {

    /** Logs the member in (what the login screen sends); true once the replacement has answered yes. */
    fun logIn(activity: Activity, email: String = "alex@mail.example", password: String = "alex2026"): Boolean {
        var login: String? = null
        com.torsavio.hse28_2.member.Model.MemberLoginDataModel(activity).apply {
            delegate = object : com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate {
                override fun didLogin(msg: String?, result: String?) { login = result }
                override fun didGetLoginStatus(msg: String?, status: app.login.LoginStatus?) {}
                override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { login = errorMsg }
            }
        }.login(email, password, "", false)
        if (AppStart.waitFor { login } != "1") return false
        // then, as the login screen does, the member's status (the app's member config)
        com.torsavio.hse28_2.member.Model.Member_DataModel(activity).requestStatus()
        return AppStart.waitFor { com.torsavio.hse28_2.basic.model.AppConfig.memberJson.optString("login_status").takeIf { it == "1" } } != null
    }

    /** The view [match] accepts in a row of the list (a form's or the furniture list), scrolling the list to it. */
    fun <T : View> onFormRow(form: androidx.recyclerview.widget.RecyclerView, match: (View) -> T?): T? {
        for (p in 0 until (form.adapter?.itemCount ?: 0)) {
            form.scrollToPosition(p)
            AppStart.waitFor(200) { null }
            find(form, match)?.let { return it }
        }
        return null
    }

    fun <T : View> find(root: View, match: (View) -> T?): T? =
        match(root) ?: (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /** Types [text] into the form's field whose hint is [hint]. */
    fun type(form: androidx.recyclerview.widget.RecyclerView, hint: String, text: String) {
        val field = onFormRow(form) { v -> (v as? android.widget.EditText)?.takeIf { it.hint?.toString() == hint && it.isShown } }
            ?: throw AssertionError("no field \"$hint\" in the form")
        field.requestFocus()
        field.setText(text)
        field.clearFocus()
    }

    /** Taps the form's shown text [text] (on a row's button, choice or label). */
    fun tap(form: androidx.recyclerview.widget.RecyclerView, text: String) {
        val view = onFormRow(form) { v -> (v as? TextView)?.takeIf { it.text?.toString() == text && it.isShown } }
            ?: throw AssertionError("no \"$text\" in the form")
        // The tap lands on the nearest view that takes taps.
        var target: View = view
        while (!target.isClickable && target.parent is View && target.parent !is androidx.recyclerview.widget.RecyclerView) target = target.parent as View
        target.performClick()
    }

    /** Picks [item] in the list dialog shown last. */
    fun choose(item: String): Boolean {
        val dialog = AppStart.waitFor {
            (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing && it.listView != null }
        } ?: return false
        val list = dialog.listView
        val index = (0 until list.adapter.count).firstOrNull { list.adapter.getItem(it).toString() == item } ?: return false
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        return true
    }

    /** Presses the positive button of the dialog shown last, once it is shown. */
    fun confirm(): Boolean {
        val dialog = AppStart.waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } ?: return false
        val button = when (dialog) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
            is android.app.AlertDialog -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
            else -> null
        } ?: return false
        button.performClick()
        return true
    }
}
