package com.torsavio.hse28_2.member

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.login.LoginStatus
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.home.controller.HomeViewController
import com.torsavio.hse28_2.member.Model.MemberLoginDataModel
import com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull

/** Starts the app, logs Alex (or the member [email]) in with the app's login model (answering [result]) and returns the home screen, whose links open member pages. */
fun startLoggedIn(activity: SquarefootMainActivity, email: String = "alex@mail.example", password: String = "alex2026", result: String = "1"): HomeViewController {
    val home = AppStart.waitFor { AppStart.home(activity) }
    assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
    var login: String? = null
    MemberLoginDataModel(activity).apply {
        delegate = object : MemberLoginDataModelDelegate {
            override fun didLogin(msg: String?, result: String?) { login = result }
            override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}
            override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { login = errorMsg }
        }
    }.login(email, password, "", false)
    assertEquals(result, AppStart.waitFor { login })
    return home!!
}

/** Taps the button [label] of the dialog shown last (the label, or the row around it that takes the tap). */
fun tapDialogButton(label: String) {
    fun views(v: android.view.View?): List<android.view.View> =
        if (v is android.view.ViewGroup) listOf<android.view.View>(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v)
    val button = AppStart.waitFor {
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { d ->
            views(d).filterIsInstance<android.widget.TextView>().firstOrNull { it.isShown && it.text.toString().trim() == label } }
            ?.let { t -> generateSequence<android.view.View>(t) { it.parent as? android.view.View }.firstOrNull { it.hasOnClickListeners() } }
    }
    assertNotNull("no $label button in ${AppStart.dialogText()}", button)
    button!!.performClick()
}

/** Types [name] and [password] into the login screen's [view] and taps its login button. */
fun submitLogin(view: View, name: String, password: String) {
    view.findViewById<EditText>(R.id.edit_login_name).setText(name)
    view.findViewById<EditText>(R.id.edit_login_password).setText(password)
    // The screen asks for the privacy agreement first when its saved domain name does not resolve (as
    // here, once its lookup has come back) and shows its loading overlay until the login status has
    // come back (a tap before that would be dropped: one member request at a time). So the test waits,
    // running the looper, until the agreement shows and the overlay is gone, and ticks it as a user would.
    val privacy = AppStart.waitFor {
        view.findViewById<CheckBox>(R.id.cb_huawei_privacy_policy).takeIf { it.isShown && !view.findViewById<View>(R.id.fl_loading).isShown }
    }
    requireNotNull(privacy) { "the login screen did not get ready (${AppStart.dialogText()})" }.isChecked = true
    view.findViewById<View>(R.id.rl_login_btn).performClick()
}
