package com.torsavio.hse28_2.property

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.login.LoginStatus
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.member.Model.MemberLoginDataModel
import com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate
import org.robolectric.shadows.ShadowDialog

/** What the listing form tests share: signing in, finding and tapping what a screen shows. */
object FormsTestSupport {

    /** Signs the member in as the login screen does; the answer's result ("1") or its message. */
    fun login(activity: Activity, email: String, password: String): String? {
        var login: String? = null
        MemberLoginDataModel(activity).apply {
            delegate = object : MemberLoginDataModelDelegate {
                override fun didLogin(msg: String?, result: String?) { login = result }
                override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}
                override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { login = errorMsg }
            }
        }.login(email, password, "", false)
        return AppStart.waitFor { login }
    }

    /** The visible view under [root] whose text is [text] (the last one drawn, when several are). */
    fun viewWithText(root: View?, text: String): View? {
        if (root == null || root.visibility != View.VISIBLE) return null
        var found: View? = null
        if (root is TextView && root.text?.toString()?.trim() == text) found = root
        if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { found = it }
        return found
    }

    /**
     * Taps the view showing [text] under [root] as a finger does (the first clickable view from the
     * text outwards takes the tap), waiting for it to appear; false when it never does.
     */
    fun tap(root: () -> View?, text: String, timeoutMs: Long = 10_000): Boolean {
        var view = AppStart.waitFor(timeoutMs) { viewWithText(root(), text) } ?: return false
        while (!view.isClickable) view = view.parent as? View ?: return false
        view.performClick()
        AppStart.waitFor(300) { null }
        return true
    }

    /** Taps [text] in the pop-up list shown last (an estate lookup's suggestions, say). */
    fun tapInPopup(text: String, timeoutMs: Long = 10_000): Boolean {
        val app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        return tap({ app.latestPopupWindow?.takeIf { it.isShowing }?.contentView }, text, timeoutMs)
    }

    /** Picks [item] in the list dialog shown last. */
    fun pickInDialog(item: String): Boolean {
        val dialog = AppStart.waitFor(5_000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } } ?: return false
        val list = dialog.listView ?: return false
        val index = (0 until list.adapter.count).firstOrNull { list.adapter.getItem(it).toString() == item } ?: return false
        list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
        AppStart.waitFor(300) { null }
        return true
    }

    /** Sets the text of the field under the title [title] (the row's edit text). */
    fun type(root: View?, title: String, value: String): Boolean {
        val edit = firstEditText(rowOf(root, title)) ?: return false
        edit.setText(value)
        return true
    }

    /** The form row (the list's item) that shows the title [title]. */
    fun rowOf(root: View?, title: String): View? {
        var row: View = viewWithText(root, title) ?: return null
        while (true) {
            val parent = row.parent as? View ?: return null
            if (parent is androidx.recyclerview.widget.RecyclerView) return row
            row = parent
        }
    }

    private fun firstEditText(v: View?): android.widget.EditText? = when {
        v == null || v.visibility != View.VISIBLE -> null
        v is android.widget.EditText -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { firstEditText(v.getChildAt(it)) }
        else -> null
    }
}
