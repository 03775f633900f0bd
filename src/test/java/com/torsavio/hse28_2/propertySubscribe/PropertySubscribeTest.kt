package com.torsavio.hse28_2.propertySubscribe

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.login.LoginStatus
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.property.controller.PropertyViewController
import com.torsavio.hse28_2.member.Model.MemberLoginDataModel
import com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.controller.PropertySubscribeActivity
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController
import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyListBottomSheetDialogFragment
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class PropertySubscribeTest {

    private fun data(name: String) = InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8)
        .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }

    private fun login(activity: SquarefootMainActivity) {
        var login: String? = null
        MemberLoginDataModel(activity).apply {
            delegate = object : MemberLoginDataModelDelegate {
                override fun didLogin(msg: String?, result: String?) { login = result }
                override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}
                override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { login = errorMsg }
            }
        }.login("alex@mail.example", "alex2026", "", false)
        assertEquals("1", AppStart.waitFor { login })
    }

    private fun findMap(fm: androidx.fragment.app.FragmentManager): PropertyMapSearchViewController? {
        for (f in fm.fragments) {
            if (f is PropertyMapSearchViewController && f.isResumed) return f
            findMap(f.childFragmentManager)?.let { return it }
        }
        return null
    }

    /** The map opened on an estate's list; its Follow button, once the sheet shows the estate's listings. */
    private fun followButton(activity: SquarefootMainActivity, estateId: String, titles: List<String>): View {
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/propertyMapSearch/buy?cat_id=$estateId")
        val map = AppStart.waitFor {
            findMap(activity.supportFragmentManager)?.takeIf { m ->
                m.childFragmentManager.fragments.filterIsInstance<PropertyListBottomSheetDialogFragment>().any { s ->
                    AppStart.texts(s.view).let { t -> titles.all { title -> t.any { title in it } } }
                }
            }
        }
        assertNotNull("the map did not show the estate's list", map)
        return map!!.requireView().findViewById<View>(R.id.tv_property_follow)!!
    }

    private fun views(v: View?): List<View> = when (v) {
        null -> emptyList()
        is ViewGroup -> listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) }
        else -> listOf(v)
    }

    /** Taps the form's picker row [label], then [option] in the list it opens (closed and opened again while the list is loading). */
    private fun pick(form: View, label: String, option: String) {
        var choice: View? = null
        for (attempt in 1..5) {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss()
            val title = AppStart.waitFor { views(form).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == label } }
            var row: View = title ?: continue
            while (row.id != R.id.form_cus_dialog_picker) row = row.parent as View
            Thread.sleep(600)
            row.performClick()
            choice = AppStart.waitFor(3_000) {
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                    ?.let { d -> views(d).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == option } }
            }
            if (choice != null) break
        }
        assertNotNull("$option was not offered for $label: ${AppStart.dialogText()}", choice)
        var item: View = choice!!
        while (item.id != R.id.custom_dialog_picker_item) item = item.parent as View
        item.performClick()
    }

    /** The texts of the dialog on screen, if one shows. */
    private fun shownDialogText(): String =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { AppStart.texts(it.window?.decorView) }?.joinToString(" | ").orEmpty()

    /** Taps the dialog's button [label].*/
    private fun tapDialogButton(label: String) {
        val button = AppStart.waitFor {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                ?.let { d -> views(d).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString().trim() == label } }
                // the label, or the row around it that takes the tap
                ?.let { t -> generateSequence<View>(t) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } }
        }
        assertNotNull("no $label button in ${AppStart.dialogText()}", button)
        button!!.performClick()
    }

    /** Types [text] into the form's field whose title is [label]. */
    private fun type(form: View, label: String, text: String) {
        var row: View = views(form).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == label }
        while (views(row).none { it is EditText }) row = row.parent as View
        views(row).filterIsInstance<EditText>().first().setText(text)
    }

    /** Logged in, the map's Follow (notification permission allowed) opens the alert form for estate 4. */
    private fun openAlertForm(): PropertySubscribeActivity {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        login(activity)
        val listings = data("properties.json").filter { it["estate_id"].asString == "4" && it["buyRent"].asString == "buy" }
        val follow = followButton(activity, "4", listings.map { it["title"].asString })

        // Following asks for the notification permission first; once allowed, it opens the alert form.
        follow.performClick()
        val asked = AppStart.waitFor { shadowOf(activity).lastRequestedPermission }
        assertNotNull("the notification permission was not asked for", asked)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked!!.requestedPermissions.single())
        shadowOf(activity).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(activity).clearNextStartedActivities()
        val started = AppStart.waitFor {
            follow.performClick()
            AppStart.waitFor(2_000) { shadowOf(activity).nextStartedActivity }
        }
        assertNotNull("the alert form was not opened", started)
        assertEquals(PropertySubscribeActivity::class.java.name, started!!.component?.className)

        val alerts = Robolectric.buildActivity(PropertySubscribeActivity::class.java, started).setup().get()
        val form = alerts.findViewById<RecyclerView>(R.id.rv_propertySubscribe_form)!!
        assertNotNull("the alert form was not shown", AppStart.waitFor { AppStart.texts(form).takeIf { "Sale or rent" in it } })
        pick(form, "Sale or rent", "For sale")
        // For sale, the alert is named after the followed estate.
        val name = data("estates.json").first { it["id"].asString == "4" }["name"].asString + " (for sale)"
        assertNotNull("the alert was not named after the estate: ${AppStart.texts(form)}", AppStart.waitFor { AppStart.texts(form).takeIf { name in it } })
        return alerts
    }

    @Test
    fun followingAnEstateOnTheMapSavesAnAlertForItsListings() {
        val alerts = openAlertForm()
        val form = alerts.findViewById<RecyclerView>(R.id.rv_propertySubscribe_form)!!
        // Without a name the alert is refused; the refusal's Confirm closes it.
        type(form, "Alert name", "")
        submit(alerts)
        if ("Some fields are missing" !in shownDialogText()) tapDialogButton("Confirm")
        val refused = AppStart.waitFor { shownDialogText().takeIf { "Some fields are missing" in it } }
        assertNotNull("an unnamed alert was not refused: ${AppStart.dialogText()}", refused)
        tapDialogButton("Confirm")
        assertNotNull("the refusal stayed open", AppStart.waitFor { "Some fields are missing".takeIf { it !in shownDialogText() } })

        // Named, it is saved and listed under My alerts.
        saveAlert(alerts, form, "Flats in estate 4")
        pick(form, "My alerts", "Flats in estate 4")
        assertNotNull("the alert was not picked", AppStart.waitFor { AppStart.texts(form).takeIf { "Flats in estate 4" in it } })
        // Made just now, it has not been sent yet.
        org.junit.Assert.assertTrue(AppStart.texts(form).toString(), AppStart.texts(form).none { "Last sent on 20" in it })
    }

    /** Search now on a new alert asks to save it first; once saved, the alert's listings are searched. */
    @Test
    fun searchNowSavesTheAlertThenSearchesItsListings() {
        val alerts = openAlertForm()
        val form = alerts.findViewById<RecyclerView>(R.id.rv_propertySubscribe_form)!!
        type(form, "Alert name", "Flats in estate 4")
        val search = AppStart.waitFor { form.scrollToPosition(form.adapter!!.itemCount - 1); views(form).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString().trim() == "Search now" } }
        assertNotNull("no Search now button: ${AppStart.texts(form)}", search)
        Thread.sleep(600)
        generateSequence<View>(search) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { shownDialogText().takeIf { "Save the alert before you search?" in it } })
        tapDialogButton("Confirm")
        // Then the save's own confirmation.
        tapDialogButton("Confirm")
        assertNotNull("the alert was not saved: ${AppStart.dialogText()}", AppStart.waitFor { shownDialogText().takeIf { "Saved the alert \"Flats in estate 4\"" in it } })
        tapDialogButton("Confirm")
        val listings = AppStart.waitFor { alerts.supportFragmentManager.fragments.firstOrNull { it is PropertyViewController && it.isResumed } }
        assertNotNull("the alert's listings were not searched: ${alerts.supportFragmentManager.fragments}", listings)
    }

    /** The toolbar's submit, a while after the last tap (the button takes one tap in half a second). */
    private fun submit(alerts: PropertySubscribeActivity) {
        Thread.sleep(600)
        alerts.findViewById<View>(R.id.tv_tool_bar_submit).performClick()
    }

    /** Names the alert [name], saves it and waits for the list of alerts. */
    private fun saveAlert(alerts: PropertySubscribeActivity, form: RecyclerView, name: String) {
        type(form, "Alert name", name)
        submit(alerts)
        tapDialogButton("Confirm")
        val saved = AppStart.waitFor { AppStart.dialogText().takeIf { "Saved the alert \"$name\"" in it } }
        assertNotNull("the alert was not saved: ${AppStart.dialogText()} ${AppStart.texts(form)}", saved)
        tapDialogButton("Confirm")
        assertNotNull("the alerts were not listed: ${AppStart.texts(form)}", AppStart.waitFor { AppStart.texts(form).takeIf { "1 of 20 alerts used" in it } })
    }

    /** A saved alert picked from My alerts shows its fields; a new name is saved over it, and Delete removes it. */
    @Test
    fun aSavedAlertIsEditedAndDeleted() {
        val alerts = openAlertForm()
        val form = alerts.findViewById<RecyclerView>(R.id.rv_propertySubscribe_form)!!
        saveAlert(alerts, form, "Flats in estate 4")
        pick(form, "My alerts", "Flats in estate 4")
        val shown = AppStart.waitFor { views(form).filterIsInstance<EditText>().firstOrNull { it.isShown && it.text.toString() == "Flats in estate 4" } }
        assertNotNull("the alert's name was not on the form: ${AppStart.texts(form)}", shown)
        assertNotNull("the alert's sale or rent was not on the form", AppStart.waitFor { AppStart.texts(form).takeIf { "For sale" in it } })

        type(form, "Alert name", "Estate 4 flats")
        submit(alerts)
        tapDialogButton("Confirm")
        assertNotNull("the change was not saved: ${AppStart.dialogText()}", AppStart.waitFor { shownDialogText().takeIf { "Changed the alert \"Estate 4 flats\"" in it } })
        tapDialogButton("Confirm")

        pick(form, "My alerts", "Estate 4 flats")
        deleteShownAlert(form)
        assertNotNull("the deleted alert is still listed: ${AppStart.texts(form)}", AppStart.waitFor { AppStart.texts(form).takeIf { "Estate 4 flats" !in it && "1 of 20 alerts used" !in it } })
    }

    /** Taps the Delete button at the form's end and confirms; the deletion is done. */
    private fun deleteShownAlert(form: RecyclerView) {
        val delete = AppStart.waitFor { form.scrollToPosition(form.adapter!!.itemCount - 1); views(form).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == "Delete Property alert" } }
        assertNotNull("no Delete button: ${AppStart.texts(form)}", delete)
        Thread.sleep(600)
        generateSequence<View>(delete) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        tapDialogButton("Confirm")
        assertNotNull("the alert was not deleted: ${AppStart.dialogText()}", AppStart.waitFor { shownDialogText().takeIf { "Done: Delete Property alert" in it } })
        tapDialogButton("Confirm")
    }

    /** With two alerts, deleting the one shown leaves the other listed and no field of the deleted one on the form. */
    @Test
    fun deletingOneOfTwoAlertsLeavesNoneOfItsFields() {
        val alerts = openAlertForm()
        val form = alerts.findViewById<RecyclerView>(R.id.rv_propertySubscribe_form)!!
        saveAlert(alerts, form, "Flats in estate 4")
        // Add opens a new alert's form: for rent, named, saved.
        val add = AppStart.waitFor { views(form).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString().trim() == "Add" } }
        assertNotNull("no Add button: ${AppStart.texts(form)}", add)
        Thread.sleep(600)
        generateSequence<View>(add) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        pick(form, "Sale or rent", "For rent")
        type(form, "Alert name", "Flats to rent")
        submit(alerts)
        tapDialogButton("Confirm")
        assertNotNull("the second alert was not saved: ${AppStart.dialogText()}", AppStart.waitFor { shownDialogText().takeIf { "Saved the alert \"Flats to rent\"" in it } })
        tapDialogButton("Confirm")
        assertNotNull("the alerts were not listed: ${AppStart.texts(form)}", AppStart.waitFor { AppStart.texts(form).takeIf { "2 of 20 alerts used" in it } })

        pick(form, "My alerts", "Flats to rent")
        deleteShownAlert(form)
        // The form showed the deleted alert's number and criteria, without its name and Delete button.
        val left = AppStart.waitFor { form.scrollToPosition(0); AppStart.texts(form).takeIf { "1 of 20 alerts used" in it && it.none { t -> t.startsWith("Alert no.") || t == "For rent" } } }
        assertNotNull("the deleted alert's fields are still on the form: ${AppStart.texts(form)}", left)
        pick(form, "My alerts", "Flats in estate 4")
    }

    /** The rent search's alert row: logged out, the alert screen asks to log in; logged in, it opens the form with the search's criteria (for rent). */
    @Test
    @Config(qualifiers = "h8000dp")
    fun theSearchListsAlertRowOpensTheFormWithItsCriteria() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        home!!.navigationDelegate.openUrl(AppConfig.getConfig().optJSONObject("property")!!.optJSONObject("apiUrls")!!
            .optString("search").substringBefore("property/search") + "property/rent")
        val search = AppStart.waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is PropertyViewController && it.isResumed } as PropertyViewController? }
        assertNotNull("the property search was not opened", search)
        val rows = { search!!.listFragment.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // The search bar's keyword (as the keyword screen hands it back) narrows the search.
        AppStart.waitFor { AppStart.texts(rows()).takeIf { it.isNotEmpty() } }
        search!!.didEnterKeywordsCriteria("Lotus")
        val row = AppStart.waitFor { rows()?.let { r -> (0 until r.childCount).map { r.getChildAt(it) }.firstOrNull { "Get an alert for new listings like these" in AppStart.texts(it) } }
            ?.takeIf { AppStart.texts(rows()).none { "Garden Rise" in it } } }
        assertNotNull("no alert row in ${AppStart.texts(rows())}", row)
        row!!.performClick()
        val loggedOut = AppStart.waitFor { shadowOf(activity).nextStartedActivity }
        Robolectric.buildActivity(PropertySubscribeActivity::class.java, loggedOut).setup()
        assertNotNull("logged out, the alerts did not ask to log in: ${AppStart.dialogText()}", AppStart.waitFor { shownDialogText().takeIf { "Please log in first." in it } })

        login(activity)
        Thread.sleep(600)
        row.performClick()
        val started = AppStart.waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(PropertySubscribeActivity::class.java.name, started?.component?.className)

        val alerts = Robolectric.buildActivity(PropertySubscribeActivity::class.java, started).setup().get()
        val form = alerts.findViewById<RecyclerView>(R.id.rv_propertySubscribe_form)!!
        val rent = AppStart.waitFor { AppStart.texts(form).takeIf { "Sale or rent" in it && "For rent" in it } }
        assertNotNull("the form did not take the search's rent: ${AppStart.texts(form)} ${AppStart.dialogText()}", rent)
    }
}
