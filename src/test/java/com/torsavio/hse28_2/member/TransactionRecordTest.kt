package com.torsavio.hse28_2.member

import app.login.LoginStatus
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormPickerDateElement
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.DropdownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.member.Model.MemberLoginDataModel
import com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.controller.AddDradaLioFormViewController
import com.torsavio.hse28_2.member.dradalio.controller.AddDradaLioFormViewController.FormTag
import com.torsavio.hse28_2.member.dradalio.controller.DradaLioSubmittedListFragment
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Locale

/** An agent's transaction record: the home's "Submit a transaction" button opens the form; a sent record is listed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class TransactionRecordTest {

    /**
     * Starts the app, logs the agent in and opens the form as the member centre's "provide transaction news"
     * row does (the home's "Submit a transaction" button opens it the same way: HomeScreenTest).
     */
    private fun openForm(): Pair<SquarefootMainActivity, AddDradaLioFormViewController> {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        var login: String? = null
        MemberLoginDataModel(activity).apply {
            delegate = object : MemberLoginDataModelDelegate {
                override fun didLogin(msg: String?, result: String?) { login = result }
                override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}
                override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { login = errorMsg }
            }
        }.login("agent@mail.example", "agent2026", "", false)
        assertEquals("1", AppStart.waitFor { login })
        val opened = AddDradaLioFormViewController()
        AppUtils.showFragment(R.id.mainFragmentContainer, opened, activity.supportFragmentManager, opened.logTag)
        val form = AppStart.waitFor { opened.takeIf { it.isAdded && it.approvalPicConfig != null } }
        assertNotNull("the form was not shown (${AppStart.dialogText()})", form)
        return activity to form!!
    }

    /** Fills the form as the agent would, all but the saleable area when [withArea] is false, and taps Submit. */
    private fun fillAndSubmit(form: AddDradaLioFormViewController, withArea: Boolean) {
        val f = form.formBuilder
        f.getFormElement<FormCustomEditTextElement>(FormTag.cat_id.ordinal).E0("Harbour")
        assertNotNull(AppStart.waitFor { form.filterItems?.takeIf { it.isNotEmpty() } })
        // The suggestion's row is tapped: Harbour View Garden.
        form.didSelectFilter(form.filterItems!!.first().key)
        f.getFormElement<FormPickerDateElement>(FormTag.transaction_date.ordinal)
            .setDateValue(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-06-01"))
        f.getFormElement<DropdownFormElement>(FormTag.buy_rent.ordinal).D0("buy")
        f.getFormElement<FormCustomEditTextElement>(FormTag.sold_price.ordinal).E0("6200000")
        if (withArea) f.getFormElement<FormCustomEditTextElement>(FormTag.saleable_area.ordinal).E0("520")
        f.getFormElement<SingleSelectFormItem>(FormTag.floor.ordinal).E0("HIGH")
        // Flat B is picked from the floor's list; the typed flat field then stays empty.
        f.getFormElement<SingleSelectFormItem>(FormTag.unit_no.ordinal).E0("B")
        f.getFormElement<SingleSelectFormItem>(FormTag.rooms.ordinal).E0("2")
        f.getFormElement<SingleSelectFormItem>(FormTag.carpark.ordinal).E0("0")
        f.elements.filterIsInstance<FormButtonElement>().first().valueChanged()
    }

    @Test
    fun agentSendsARecordAndSeesItListed() {
        val (activity, form) = openForm()
        fillAndSubmit(form, withArea = true)
        assertTrue(AppStart.texts(form.view).toString(), AppStart.texts(form.view).contains("Sold price *"))
        val done = AppStart.waitFor { AppStart.dialogText().takeIf { it.isNotEmpty() } }
        assertTrue(done.toString(), done!!.contains("Thank you. The transaction has been reported."))
        ShadowDialog.getLatestDialog().dismiss()

        // The member centre's "submitted" row opens the list.
        AppUtils.showFragment(R.id.mainFragmentContainer, DradaLioSubmittedListFragment(), activity.supportFragmentManager, "DradaLioSubmittedList")
        val texts = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<DradaLioSubmittedListFragment>().firstOrNull()?.view
                ?.let { AppStart.texts(it) }?.takeIf { t -> t.any { it.startsWith("Harbour View Garden") } }
        }
        assertNotNull("the record is not listed", texts)
        assertTrue(texts.toString(), texts!!.contains("Sold $6,200,000"))
        assertTrue(texts.toString(), texts.contains("Saleable 520 sq ft"))
        assertTrue(texts.toString(), texts.containsAll(listOf("2 rooms", "No car park")))
    }

    @Test
    fun formWithoutTheSaleableAreaIsRefused() {
        val (_, form) = openForm()
        fillAndSubmit(form, withArea = false)
        val refused = AppStart.waitFor { AppStart.dialogText().takeIf { it.isNotEmpty() } }
        assertTrue(refused.toString(), refused!!.contains("Some fields are missing or not valid. Please check the form."))
        assertEquals("Required", form.formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.saleable_area.ordinal).formError)
    }
}
