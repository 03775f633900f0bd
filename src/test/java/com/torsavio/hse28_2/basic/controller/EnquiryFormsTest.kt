package com.torsavio.hse28_2.basic.controller

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The enquiry forms a user sends: a serviced apartment's enquiry, a complaint from the settings. */
@RunWith(RobolectricTestRunner::class)
class EnquiryFormsTest {

    private fun views(v: View?): List<View> =
        if (v is ViewGroup) listOf<View>(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v)

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private inline fun <reified T : Fragment> shown(activity: androidx.fragment.app.FragmentActivity): T? =
        all(activity.supportFragmentManager).filterIsInstance<T>().firstOrNull { it.isResumed && it.view != null }

    /** Types into the InputForm's fields by their hints, then submits and confirms; the dialog that follows. */
    private fun sendInputForm(form: InputForm_ViewController, fields: Map<String, String>): String? {
        for ((hint, value) in fields) {
            val list = form.requireView().findViewById<RecyclerView>(R.id.input_form_recyclerView)
            // Fields further down are reached by scrolling the form.
            val edit = AppStart.waitFor {
                (views(list).firstOrNull { it is EditText && it.hint?.toString() == hint } as EditText?)
                    ?: null.also { list.scrollBy(0, 200) }
            }
            assertNotNull("no field '$hint' in ${AppStart.texts(form.view)}", edit)
            edit!!.setText(value)
        }
        // The form's verification widget (the Turnstile stand-in) enables the toolbar's submit.
        val submit = AppStart.waitFor { form.view?.findViewById<View>(R.id.tv_tool_bar_submit)?.takeIf { it.isEnabled } }
        assertNotNull("the form's submit stayed disabled", submit)
        submit!!.performClick()
        val confirm = AppStart.waitFor(5_000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertNotNull("no confirmation asked", confirm)
        confirm!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return AppStart.waitFor { AppStart.dialogText().takeIf { ShadowDialog.getLatestDialog() != confirm && it.isNotEmpty() } }
    }

    @Test
    fun servicedApartmentEnquiryShowsItsFieldsAndIsSent() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val apartment = InputStreamReader(javaClass.getResourceAsStream("/backend/svcapts.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.first().asJsonObject
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/service-apartment/detail/" + apartment["id"].asString)
        val enquiry = AppStart.waitFor { shown<com.torsavio.hse28_2.serviceaptment.controller.SyroLioDetailViewController>(activity)?.view?.findViewById<View>(R.id.tv_syroLio_equiry)?.takeIf { it.isShown && it.hasOnClickListeners() } }
        assertNotNull("the apartment's page was not shown", enquiry)
        enquiry!!.performClick()
        val form = AppStart.waitFor { shown<InputForm_ViewController>(activity) }
        assertNotNull("the enquiry form was not opened", form)
        val sent = sendInputForm(form!!, mapOf(
            activity.getString(R.string.contactInfo_name) to "Kit Lee",
            activity.getString(R.string.contactInfo_phone) to "91234567",
            activity.getString(R.string.inputForm_enquiry) + activity.getString(R.string.inputForm_content) to "A room for two in May"))
        assertTrue("answer: $sent", sent!!.contains("Your enquiry has been sent."))
    }

    @Test
    fun servicedApartmentEnquiryWithAPhoneTooShortShowsWhyAndStays() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/service-apartment/detail/301")
        AppStart.waitFor { shown<com.torsavio.hse28_2.serviceaptment.controller.SyroLioDetailViewController>(activity)?.view?.findViewById<View>(R.id.tv_syroLio_equiry)?.takeIf { it.isShown && it.hasOnClickListeners() } }!!.performClick()
        val form = AppStart.waitFor { shown<InputForm_ViewController>(activity) }!!
        val refused = sendInputForm(form, mapOf(
            activity.getString(R.string.contactInfo_name) to "Kit Lee",
            activity.getString(R.string.contactInfo_phone) to "123",
            activity.getString(R.string.inputForm_enquiry) + activity.getString(R.string.inputForm_content) to "A room for two in May"))
        // the replacement's answer shows, over the form, which stays for a correction
        assertTrue("answer: $refused", refused.orEmpty().contains("The phone number is not valid.") && ShadowDialog.getLatestDialog().isShowing)
        assertTrue("the form was closed", form.isResumed)
    }

    @Test
    fun settingsComplaintIsSent() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/setting")
        val settings = AppStart.waitFor { shown<com.torsavio.hse28_2.Settings.SettingsFragment>(activity) }
        assertNotNull("settings screen not shown", settings)
        settings!!.requireView().findViewById<View>(R.id.rv_complaint).performClick()
        val form = AppStart.waitFor { shown<InputForm_ViewController>(activity) }
        assertNotNull("the complaint form was not opened", form)
        val sent = sendInputForm(form!!, mapOf(
            activity.getString(R.string.inputForm_content) to "The app shows an old price",
            activity.getString(R.string.contactInfo_name) to "Kit Lee",
            activity.getString(R.string.contactInfo_phone) to "91234567"))
        assertTrue("answer: $sent", sent!!.contains("Your complaint has been received."))
    }
}
