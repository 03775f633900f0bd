package com.torsavio.hse28_2.basic.controller

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_DataModel
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The complaint form as the app builds it: typing fills its message, and an empty contact is refused. */
@RunWith(RobolectricTestRunner::class)
class InputFormTest {

    private fun views(v: View?): List<View> =
        if (v is ViewGroup) listOf<View>(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v)

    @Test
    fun typedMessageIsKeptAndAnEmptyContactIsRefused() {
        val activity = AppStart.launch().get()
        assertNotNull("home not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        val form = InputForm_ViewController().apply {
            action = InputForm_DataModel.ACTION.Complaint
            application = InputForm_DataModel.APPLICATION.property
            adId = "3608923"
        }
        AppUtils.showFragment(android.R.id.content, form, activity.supportFragmentManager, form.logTag)
        val message = AppStart.waitFor {
            views(form.view?.findViewById<RecyclerView>(R.id.input_form_recyclerView))
                .firstOrNull { it is EditText && it.hint?.toString() == activity.getString(R.string.inputForm_content) } as EditText?
        }
        assertNotNull("the message field was not shown", message)
        // The verification widget's page reports it is ready (there is no JavaScript here).
        form.didFromJsAndroid(JSONObject("""{"functionName":"turnstile_ready","token":"t"}"""))

        message!!.setText("Noisy neighbours")
        // The form's own observer reads the typed value back into its counter row.
        val counter = AppStart.waitFor {
            views(form.view).firstOrNull { it is TextView && it.text.toString() == "16/2000" }
        }
        assertNotNull("counter: ${AppStart.texts(form.view)}", counter)

        // Name, phone and email are empty: the toolbar's submit refuses the form.
        form.view!!.findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        val dialog = AppStart.waitFor { AppStart.dialogText().takeIf { it.isNotEmpty() } }
        assertTrue("dialog: $dialog", dialog!!.contains(activity.getString(R.string.form_invalid_msg)))
        assertEquals(true, AppStart.texts(form.view).contains(activity.getString(R.string.form_required)))
    }
}
