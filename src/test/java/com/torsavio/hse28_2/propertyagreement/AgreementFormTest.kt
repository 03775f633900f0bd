package com.torsavio.hse28_2.propertyagreement

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.member.tapDialogButton
import com.torsavio.hse28_2.propertyagreement.controller.AgreementListFragment
import app.login.LoginStatus
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.Model.MemberLoginDataModel
import com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.controller.AgreementFormViewController
import com.torsavio.hse28_2.propertyagreement.controller.AgreementInfoViewController
import com.torsavio.hse28_2.propertyagreement.controller.AgreementPersonalInfoViewController
import com.torsavio.hse28_2.member.TestGallery
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AgreementFormTest {

    /** Logs Alex in and opens the form of a new agreement, as the new-agreement link does. */
    /** Opens the agreement's details from [form] and lets their lists load. */
    private fun openDetails(activity: SquarefootMainActivity, form: AgreementFormViewController): AgreementInfoViewController? {
        form.requireView().findViewById<View>(R.id.rl_agreement_info).performClick()
        return AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgreementInfoViewController>().firstOrNull()?.takeIf { it.view?.isShown == true }
        }?.also { AppStart.waitFor(3_000) { null } }
    }

    /** Taps the row under [view] that shows [title] (the last, where a section repeats it). */
    private fun tapRow(view: View?, title: String) = AppStart.waitFor { TestGallery.withText(view, title).lastOrNull() }!!
        .let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() } }.performClick()

    /** Adds the gallery's photo as [party]'s ID card picture: its picker's add button, the photo, Confirm. */
    private fun pickCardPhoto(activity: SquarefootMainActivity, party: AgreementPersonalInfoViewController) {
        TestGallery.withText(party.view, activity.getString(R.string.photoPicker_add, activity.getString(R.string.photoPicker_photos))).first()
            .let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() } }.performClick()
        val picker = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<PickerFragment>().firstOrNull()?.view }
        AppStart.waitFor { TestGallery.views(picker).filterIsInstance<RecyclerView>().firstOrNull()?.takeIf { it.childCount > 1 } }!!.let { it.getChildAt(it.childCount - 1).performClick() }
        TestGallery.withText(picker, activity.getString(R.string.common_confirm)).first().performClick()
        AppStart.waitFor(3_000) { null }
    }

    private fun openNewForm(activity: SquarefootMainActivity): AgreementFormViewController {
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        var login: String? = null
        MemberLoginDataModel(activity).apply {
            delegate = object : MemberLoginDataModelDelegate {
                override fun didLogin(msg: String?, result: String?) { login = result }
                override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}
                override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { login = errorMsg }
            }
        }.login("alex@mail.example", "alex2026", "", false)
        assertEquals("1", AppStart.waitFor { login })
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/property_agreement/property_agreement_newform")
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgreementFormViewController>().firstOrNull()
                ?.takeIf { it.view?.findViewById<View>(R.id.ll_show_info_entry)?.visibility == View.VISIBLE }
        }
        assertNotNull("the new agreement's form did not load (${AppStart.dialogText()})", form)
        return form!!
    }

    @Test
    fun aNewAgreementIsNotSubmittedBeforeItsDetailsAreFilledIn() {
        val activity = AppStart.launch().get()
        val form = openNewForm(activity)
        val texts = AppStart.texts(form.view)
        assertTrue(texts.toString(), activity.getString(R.string.agreement_flat) in texts && activity.getString(R.string.member_agreement_tenant_info) in texts)
        form.requireView().findViewById<View>(R.id.rl_submit).performClick()
        val refused = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertNotNull(refused)
        assertTrue(AppStart.dialogText(), activity.getString(R.string.member_agreement_info) in AppStart.dialogText())
    }

    @Test
    fun theLandlordsDetailsAreCheckedBeforeTheyCount() {
        val activity = AppStart.launch().get()
        val form = openNewForm(activity)
        form.requireView().findViewById<View>(R.id.rl_landord_info).performClick()
        val landlord = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<AgreementPersonalInfoViewController>().firstOrNull()
                ?.takeIf { f -> activity.getString(R.string.agreement_contact_hkid).let { hkid -> AppStart.texts(f.view).any { hkid in it } } }
        }
        assertNotNull("the landlord's form did not show (${AppStart.dialogText()})", landlord)
        assertTrue(AppStart.texts(landlord!!.view).toString(), activity.getString(R.string.member_agreement_landord_info) in AppStart.texts(landlord.view))
        // The ID picture's picker says what it takes.
        val addPhotos = activity.getString(R.string.photoPicker_add, activity.getString(R.string.photoPicker_photos))
        assertTrue(AppStart.texts(landlord.view).toString(), addPhotos in AppStart.texts(landlord.view))
        // Confirm with nothing filled in: the form says what is missing and stays.
        landlord.requireView().findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        val refused = AppStart.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && activity.getString(R.string.form_invalid_msg) in AppStart.dialogText() } }
        assertNotNull("no message (${AppStart.dialogText()})", refused)
        assertTrue(activity.getString(R.string.form_required) in AppStart.texts(landlord.view))
    }

    @Test
    fun theAgreementsDetailsFindTheEstateTypedAndOfferHowRentIsPaid() {
        val activity = AppStart.launch().get()
        val info = openDetails(activity, openNewForm(activity))
        assertNotNull("the agreement's details did not show (${AppStart.dialogText()})", info)
        // Typing part of an estate's name offers it; choosing it fills in its address.
        val estate = info!!.formBuilder.getElements().first { it.title == activity.getString(R.string.property_list_estate) }
        (estate.formEditView as android.widget.EditText).apply { requestFocus(); setText("Harbour") }
        assertNotNull("no estate offered (${AppStart.dialogText()})", AppStart.waitFor { info.filterItems?.firstOrNull { it.key == "1" } })
        info.didSelectFilter("1")
        assertNotNull(AppStart.waitFor { AppStart.texts(info.view).firstOrNull { "8 Harbour Road" in it } })
        // How rent is paid offers the form's methods.
        val howPaid = activity.getString(R.string.agreement_lease_rent_collect_method)
        TestGallery.views(info.view).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first().scrollToPosition(info.formBuilder.getElements().indexOfFirst { it.title == howPaid })
        tapRow(info.view, howPaid)
        assertNotNull("no methods offered (${AppStart.dialogText()})", AppStart.waitFor { AppStart.dialogText().takeIf { "Bank transfer" in it } })
        // Back up the form, a long block name is kept whole (a row reused from a shorter field keeps no limit).
        ShadowDialog.getLatestDialog().dismiss()
        val block = info.formBuilder.getElements().first { it.title == "Block" }
        TestGallery.views(info.view).filterIsInstance<RecyclerView>().first().scrollToPosition(info.formBuilder.getElements().indexOf(block))
        AppStart.waitFor(500) { null }
        (block.formEditView as EditText).setText("Tower 3, Harbour View Garden")
        assertEquals("Tower 3, Harbour View Garden", (block.formEditView as EditText).text.toString())
    }

    @Test
    fun aFilledInAgreementIsSubmittedAndListedOnce() {
        TestGallery.install()
        val activity = AppStart.launch().get()
        val form = openNewForm(activity)
        // The details: an estate from the list, a flat, twelve months from today, the rent, how it is paid, the deposit.
        val info = openDetails(activity, form)!!
        val elements = info.formBuilder.getElements()
        fun field(title: String) = elements.last { it.title == title }
        fun show(title: String) = TestGallery.views(info.view).filterIsInstance<RecyclerView>().first()
            .scrollToPosition(elements.indexOf(field(title))).also { AppStart.waitFor(500) { null } }
        fun type(title: String, value: String) = show(title).also { (field(title).formEditView as EditText).setText(value) }
        fun pick(title: String, item: String) {
            show(title)
            tapRow(info.view, title)
            tapDialogButton(item)
        }
        type(activity.getString(R.string.property_list_estate), "Harbour")
        AppStart.waitFor { info.filterItems?.firstOrNull { it.key == "1" } }
        info.didSelectFilter("1")
        for ((title, value) in listOf("Floor" to "12", "Unit" to "A", "Monthly rent" to "15000")) type(title, value)
        show("Start date")
        field("Start date").formEditView!!.performClick()
        tapDialogButton("OK")
        for ((title, item) in listOf("Lease period" to "1. 12 months", "How rent is paid" to "2. Cash", "Deposit" to "3. 2 months", "Rent increase limit" to "1. Not applicable")) pick(title, item)
        info.requireView().findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        AppStart.waitFor { if (info.isAdded) null else Unit }
        // The landlord and the tenant: names, ID card, phone, email and the card's photo.
        for ((section, name) in listOf(R.id.rl_landord_info to "Alex Chan", R.id.rl_tenant_info to "Jo Wong")) {
            form.requireView().findViewById<View>(section).performClick()
            val party = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<AgreementPersonalInfoViewController>().lastOrNull()?.takeIf { it.view?.isShown == true } }!!
            AppStart.waitFor(2_000) { null }
            for ((title, value) in listOf("Name(Chinese)" to name, "Name(English)" to name, "HKID card no." to "A123456(3)", "Phone" to "91234567", "Email" to "alex@mail.example"))
                (party.formBuilder.getElements().first { it.title == title }.formEditView as EditText).setText(value)
            pickCardPhoto(activity, party)
            party.requireView().findViewById<View>(R.id.tv_tool_bar_submit).performClick()
            assertNotNull("$name's details not taken (${AppStart.dialogText()})", AppStart.waitFor { if (party.isAdded) null else Unit })
        }
        // The landlord's details opened again: what was saved stays stored while they show (the app may be closed there).
        form.requireView().findViewById<View>(R.id.rl_landord_info).performClick()
        val again = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<AgreementPersonalInfoViewController>().lastOrNull()?.takeIf { it.view?.isShown == true } }!!
        AppStart.waitFor(2_000) { null }
        assertTrue(prefs.AppPreferences.getString("landordContact", "").contains("Alex Chan"))
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull(AppStart.waitFor { if (again.isAdded) null else Unit })
        form.requireView().findViewById<View>(R.id.rl_submit).performClick()
        tapDialogButton(activity.getString(R.string.common_confirm))
        val made = AppStart.waitFor { AppStart.dialogText().takeIf { "created" in it } }
        assertNotNull("not created: ${AppStart.dialogText()}", made)
        val id = Regex("\\d+").find(made!!)!!.value
        tapDialogButton(activity.getString(R.string.common_confirm))

        // The member's list shows it, once: it does not reload over its first load.
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/property_agreement/property_agreement_mylisting")
        val list = { activity.supportFragmentManager.fragments.filterIsInstance<AgreementListFragment>().firstOrNull()?.view }
        assertNotNull("not listed: ${AppStart.texts(list())}", AppStart.waitFor { AppStart.texts(list()).takeIf { id in it } })
        assertNull("listed twice: ${AppStart.texts(list())}", AppStart.waitFor(3_000) { AppStart.texts(list()).takeIf { t -> t.count { it == id } > 1 } })
    }

    @Test
    fun aPersonalPartysIdCardPhotoFillsInTheirIdNumberAndName() {
        TestGallery.install()
        // The card: its name and number printed large, drawn as a PNG photo.
        val card = java.awt.image.BufferedImage(640, 400, java.awt.image.BufferedImage.TYPE_INT_RGB)
        card.createGraphics().apply {
            paint = java.awt.Color.WHITE; fillRect(0, 0, 640, 400)
            paint = java.awt.Color.BLACK; font = java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 36)
            drawString("CHAN, Tai Man", 30, 150); drawString("A123456(3)", 30, 280)
        }
        TestGallery.picture = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(card, "png", it) }.toByteArray()
        val activity = AppStart.launch().get()
        openNewForm(activity).requireView().findViewById<View>(R.id.rl_landord_info).performClick()
        val landlord = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<AgreementPersonalInfoViewController>().lastOrNull()?.takeIf { it.view?.isShown == true } }!!
        AppStart.waitFor(2_000) { null }
        pickCardPhoto(activity, landlord)
        fun shown(title: String) = (landlord.formBuilder.getElements().first { it.title == title }.formEditView as EditText).text.toString()
        assertNotNull("no number read (${AppStart.dialogText()})", AppStart.waitFor { shown("HKID card no.").takeIf { it == "A123456(3)" } })
        assertEquals("CHAN Tai Man", shown("Name(English)"))
    }

    @Test
    fun aCompanyPartyStaysACompanyAfterItsPhotoIsAdded() {
        TestGallery.install()
        val activity = AppStart.launch().get()
        openNewForm(activity).requireView().findViewById<View>(R.id.rl_landord_info).performClick()
        val landlord = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<AgreementPersonalInfoViewController>().lastOrNull()?.takeIf { it.view?.isShown == true } }!!
        AppStart.waitFor(2_000) { null }
        val company = activity.getString(R.string.agreement_contact_company)
        TestGallery.withText(landlord.view, company).filterIsInstance<android.widget.RadioButton>().first().performClick()
        (landlord.formBuilder.getElements().first { it.title == activity.getString(R.string.agreement_contact_company_name) && it.formEditView?.isShown == true }.formEditView as EditText).setText("Harbour Trading Ltd")
        pickCardPhoto(activity, landlord)
        val chosen = TestGallery.views(landlord.view).filterIsInstance<android.widget.RadioButton>().firstOrNull { it.isChecked }
        assertEquals(company, chosen?.text?.toString())
    }

    @Test
    fun aPictureWithNoCardKeepsThePartysTypedNameAndNumber() {
        TestGallery.install()
        // A landscape: sky over grass, no text.
        val landscape = java.awt.image.BufferedImage(640, 400, java.awt.image.BufferedImage.TYPE_INT_RGB)
        landscape.createGraphics().apply { paint = java.awt.Color(120, 180, 240); fillRect(0, 0, 640, 250); paint = java.awt.Color(60, 140, 60); fillRect(0, 250, 640, 150) }
        TestGallery.picture = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(landscape, "png", it) }.toByteArray()
        val activity = AppStart.launch().get()
        openNewForm(activity).requireView().findViewById<View>(R.id.rl_tenant_info).performClick()
        val tenant = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<AgreementPersonalInfoViewController>().lastOrNull()?.takeIf { it.view?.isShown == true } }!!
        AppStart.waitFor(2_000) { null }
        val typed = listOf("Name(Chinese)" to "鄭志強", "Name(English)" to "CHENG Chi Keung", "HKID card no." to "C6688991")
        fun field(title: String) = tenant.formBuilder.getElements().first { it.title == title }.formEditView as EditText
        for ((title, value) in typed) field(title).setText(value)
        pickCardPhoto(activity, tenant)
        AppStart.waitFor(3_000) { null }
        assertEquals(typed.map { it.second }, typed.map { field(it.first).text.toString() })
    }
}
