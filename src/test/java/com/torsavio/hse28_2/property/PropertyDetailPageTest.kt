package com.torsavio.hse28_2.property

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.login.LoginStatus
import app.picturegallery.PictureGalleryFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.Mortgage.Controller.MortgageTabFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.member.Model.MemberLoginDataModel
import com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.controller.PropertyFormTypeViewController
import com.torsavio.hse28_2.property.controller.PropertyListFragment
import com.torsavio.hse28_2.property.controller.PropertyViewController
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A listing's detail page reached through its link: its pictures, mortgage, estate, contacts and the owner's actions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class PropertyDetailPageTest {

    private fun data(name: String) = InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8)
        .use { JsonParser.parseReader(it) }

    private val listings: List<JsonObject> get() = data("properties.json").asJsonArray.map { it.asJsonObject }

    /** The app at home, then the listing's link as a push or shared link hands it in; the page once it shows the listing. */
    private fun open(activity: SquarefootMainActivity, id: String, login: Boolean = false): PropertyDetailViewController {
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        if (login) {
            // Alex Chan logs in (the listing is his own).
            var result: String? = null
            MemberLoginDataModel(activity).apply {
                delegate = object : MemberLoginDataModelDelegate {
                    override fun didLogin(msg: String?, result2: String?) { result = result2 }
                    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}
                    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { result = errorMsg }
                }
            }.login("alex@mail.example", "alex2026", "", false)
            assertEquals("1", AppStart.waitFor { result })
        }
        home!!.navigationDelegate.openUrl(link(id))
        val title = listings.first { it["id"].asString == id }["title"].asString
        val page = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>().firstOrNull()
                ?.takeIf { title in AppStart.texts(it.view) && !it.actionHost.isBusy }
        }
        assertNotNull("the detail page of $id was not shown", page)
        return page!!
    }

    /** A listing's link on the site the app talks to (its session's cookies belong to that host). */
    private fun link(id: String) = AppConfig.getConfig().optJSONObject("property")!!.optJSONObject("apiUrls")!!.optString("search")
        .substringBefore("property/search") + "property/detail/$id"

    private fun tapText(root: View?, text: String) {
        fun find(v: View?): View? = when {
            v is TextView && v.text.toString() == text && v.visibility == View.VISIBLE -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        val view = find(root)
        assertNotNull("no \"$text\" in ${AppStart.texts(root)}", view)
        view!!.performClick()
    }

    private fun confirmDialog() = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
        .getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun picturesGalleryMortgageMapPointAndShare() {
        val activity = AppStart.launch().get()
        val listing = listings.first { it["id"].asString == "1001" }
        val page = open(activity, "1001")
        val texts = AppStart.texts(page.view)
        // Two photos, a video and a floor plan (property_media.json): the counter starts at the first of four.
        assertTrue("$texts", "1/4" in texts)
        val units = listings.filter { it["estate_id"] == listing["estate_id"] && it["buyRent"].asString == "buy" && it["maintype"].asString != "carpark" }.map { it["title"].asString }
        assertTrue("$texts", activity.getString(R.string.detail_cat_total_buy, units.size.toString()) in texts)
        assertTrue("$texts", texts.any { it.startsWith("Monthly repayment") })

        // A swipe to the third item moves the counter.
        val carousel = page.requireView().findViewById<FrameLayout>(R.id.fl_imgCrl).getChildAt(0) as CarouselView
        carousel.currentPosition = 2
        assertNotNull(AppStart.waitFor { "3/4".takeIf { it in AppStart.texts(page.view) } })
        // A tap on a picture opens the gallery of all of them.
        carousel.currentPosition = 0
        AppStart.waitFor { carousel.recyclerView.getChildAt(0) }!!.performClick()
        val gallery = AppStart.waitFor { page.childFragmentManager.fragments.filterIsInstance<PictureGalleryFragment>().firstOrNull()?.takeIf { it.isResumed } }
        assertNotNull("gallery", gallery)
        // (its "ask now" link under the last picture has its word)
        assertNotNull(AppStart.waitFor { AppStart.texts(gallery!!.view).takeIf { t -> t.isNotEmpty() && t.none { "null" in it } } })
        page.childFragmentManager.popBackStackImmediate()

        // The mortgage figure opens the calculator with the listing's price.
        page.requireView().findViewById<View>(R.id.tv_detail_mortgage).performClick()
        val calculator = AppStart.waitFor { page.childFragmentManager.fragments.filterIsInstance<MortgageTabFragment>().firstOrNull() }
        val price = String.format(java.util.Locale.US, "%,d", listing["price"].asLong)
        assertNotNull("the calculator's price is not $price", AppStart.waitFor {
            AppStart.texts(calculator?.view).takeIf { price in it } })
        page.childFragmentManager.popBackStackImmediate()

        // The map point opens the map search on the listing's estate, whose list sheet shows its listings for sale.
        page.requireView().findViewById<View>(R.id.tv_detail_map).performClick()
        val map = AppStart.waitFor { page.childFragmentManager.fragments.filterIsInstance<PropertyMapSearchViewController>().firstOrNull() }
        assertNotNull("the map search was not opened", map)
        val forSale = listings.filter { it["estate_id"] == listing["estate_id"] && it["buyRent"].asString == "buy" }
        assertNotNull("${AppStart.texts(map!!.view)}", AppStart.waitFor {
            AppStart.texts(map.view).takeIf { t -> forSale.all { l -> t.any { l["title"].asString in it } } } })
        // Back closes the list sheet, then the map: the listing's page shows again.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("Back left the listing", AppStart.waitFor { page.takeIf { it.isResumed && it.childFragmentManager.fragments.none { f -> f is PropertyMapSearchViewController } } })

        // Share hands the listing's text and link to the system's share sheet.
        page.requireView().findViewById<View>(R.id.tv_detail_share).performClick()
        val share = AppStart.waitFor { shadowOf(activity).nextStartedActivity }?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertTrue("${share?.extras}", share?.getStringExtra(Intent.EXTRA_TEXT)?.endsWith("property/detail/1001") == true)

        // The estate's count lists its own units for sale, and only them.
        page.requireView().findViewById<View>(R.id.tv_detail_cat_total_buy).performClick()
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val shown = AppStart.waitFor { AppStart.texts(all(activity.supportFragmentManager).filterIsInstance<PropertyViewController>().firstOrNull()?.view).takeIf { t -> units.all { it in t } } }
        assertEquals("$shown", units.sorted(), listings.map { it["title"].asString }.filter { it in shown.orEmpty() }.sorted())
    }

    /** A listing with one photo: a tap on it opens the viewer, which shows the photo full size. */
    @Test
    fun aSinglePhotoOpensTheViewer() {
        val activity = AppStart.launch().get()
        val page = open(activity, "1004")
        val carousel = page.requireView().findViewById<FrameLayout>(R.id.fl_imgCrl).getChildAt(0) as CarouselView
        AppStart.waitFor { carousel.recyclerView.getChildAt(0) }!!.performClick()
        val viewer = AppStart.waitFor { page.childFragmentManager.fragments.filterIsInstance<ImageSliderFragment>().firstOrNull()?.takeIf { it.isResumed } }
        assertNotNull("the viewer was not opened", viewer)
        val photo = AppStart.waitFor { viewer!!.view?.findViewById<View>(R.id.pd_item)?.takeIf { it.isShown && it.height > 0 } }
        assertNotNull("the viewer shows no photo", photo)
        assertTrue(viewer!!.requireView().findViewById<View>(R.id.infinite_view_close).isShown)
    }

    @Test
    fun contactButtonsHandTheNumberToTheSystem() {
        val activity = AppStart.launch().get()
        val page = open(activity, "1001")
        val agent = data("members.json").asJsonArray.map { it.asJsonObject }.first { it["user_id"].asString == "1002" }
        val phone = agent["phone"].asString
        shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)
        val started = shadowOf(activity)

        tapText(page.view, activity.getString(R.string.detail_contact_call))
        val dial = AppStart.waitFor { started.nextStartedActivity }
        assertEquals(Intent.ACTION_DIAL, dial?.action)
        assertEquals("tel:$phone", dial?.dataString)

        tapText(page.view, activity.getString(R.string.detail_contact_sms))
        assertEquals("sms:$phone", AppStart.waitFor { started.nextStartedActivity }?.dataString)

        tapText(page.view, activity.getString(R.string.detail_contact_whatsapp))
        val whatsapp = AppStart.waitFor { started.nextStartedActivity }
        assertTrue("${whatsapp?.dataString}", whatsapp?.dataString?.startsWith("https://wa.me/852$phone") == true)

        tapText(page.view, activity.getString(R.string.detail_contact_wechat))
        val wechat = data("property_media.json").asJsonObject["wechat"].asJsonObject["1002"].asString
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { wechat in it } })
    }

    @Test
    fun anEnquiryWithoutAPhoneOrEmailIsRefused() {
        val activity = AppStart.launch().get()
        val page = open(activity, "1006")
        tapText(page.view, activity.getString(R.string.detail_enquiry))
        val form = AppStart.waitFor { page.childFragmentManager.fragments.filterIsInstance<InputForm_ViewController>().firstOrNull()
            ?.takeIf { it.isResumed && (it.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.input_form_recyclerView)?.adapter?.itemCount ?: 0) > 0 } }
        assertNotNull("the enquiry form was not opened", form)
        // The verification widget's page reports it is ready (there is no JavaScript here).
        form!!.didFromJsAndroid(JSONObject("""{"functionName":"turnstile_ready","token":"t"}"""))
        form.view!!.findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        val dialog = AppStart.waitFor { AppStart.dialogText().takeIf { it.isNotEmpty() } }
        assertTrue("dialog: $dialog", dialog!!.contains(activity.getString(R.string.form_invalid_msg)))
    }

    /** The owner renews a listing: the package chosen on the renewal form, sent by the toolbar's Submit, renews it. */
    @Test
    fun aListingIsRenewedWithTheChosenPackage() {
        val activity = AppStart.launch().get()
        val page = open(activity, "1020", login = true)
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        tapText(page.view, activity.getString(R.string.owner_renew))
        val form = AppStart.waitFor { page.childFragmentManager.fragments.filterIsInstance<PropertyFormTypeViewController>().firstOrNull() }
        val rows = form?.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.property_form_recyclerView)
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        // The second package and, at the form's end, the terms: each row takes the tap on its text.
        val pack = data("listing_forms.json").asJsonObject["packages"].asJsonArray[1].asJsonObject["name"].asString
        // The renewal's cost, once the form has loaded; it changes when a package is taken.
        val cost = { AppStart.texts(form?.view).firstOrNull { it.startsWith("Renewing costs") } }
        val unchosen = AppStart.waitFor { cost() }
        assertNotNull("no renewal cost: ${AppStart.texts(form?.view)}", unchosen)
        for ((text, at) in listOf(pack to 0, activity.getString(R.string.property_form_tNc_agree) to -1)) {
            val label = AppStart.waitFor {
                rows?.scrollToPosition(if (at < 0) rows.adapter!!.itemCount - 1 else at)
                rows?.let { views(it) }?.firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            }
            assertNotNull("no \"$text\": ${AppStart.texts(rows)}", label)
            Thread.sleep(600)
            generateSequence<View>(label) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            if (text == pack) assertNotNull("$pack was not taken", AppStart.waitFor { cost()?.takeIf { it != unchosen } })
        }
        Thread.sleep(600)
        form!!.view!!.findViewById<View>(R.id.tv_tool_bar_submit).performClick()
        confirmDialog()
        val renewed = AppStart.waitFor { AppStart.texts(activity.window.decorView).takeIf { t -> t.any { "Listing 1020 is renewed until" in it } } }
        assertNotNull(AppStart.dialogText(), renewed)
    }

    @Test
    fun theOwnersActionsChangeThePageAndTheirList() {
        val activity = AppStart.launch().get()
        val page = open(activity, "1020", login = true)
        // Edit, copy and renew open the listing form on the listing (the form asks for photo access first).
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        for (label in listOf(R.string.owner_edit, R.string.owner_copy, R.string.owner_renew)) {
            tapText(page.view, activity.getString(label))
            val form = AppStart.waitFor { page.childFragmentManager.fragments.filterIsInstance<PropertyFormTypeViewController>().firstOrNull() }
            assertEquals("1020", form?.adId)
            // The copy and the renewal offer the listing packages, and wait for one to be chosen (no error at once).
            if (label != R.string.owner_edit) {
                val pack = data("listing_forms.json").asJsonObject["packages"].asJsonArray[1].asJsonObject["name"].asString
                assertNotNull("no packages: ${AppStart.texts(form!!.view)}", AppStart.waitFor { AppStart.texts(form.view).takeIf { pack in it } })
                assertTrue(AppStart.dialogText(), ShadowDialog.getLatestDialog()?.isShowing != true)
            }
            page.childFragmentManager.popBackStackImmediate()
        }
        // Closing the form reloads the page; a bump sent during that load would be shown the load's older answer.
        assertNotNull(AppStart.waitFor { page.view?.findViewById<View>(R.id.fl_loading)?.takeIf { !it.isShown } })

        // Bumped, it is dated today and heads the member's own list.
        tapText(page.view, activity.getString(R.string.owner_push))
        confirmDialog()
        val today = java.time.LocalDate.now().toString()
        assertNotNull(AppStart.waitFor { AppStart.texts(page.view).takeIf { t -> t.any { it.endsWith(today) } } })
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/member/propertyMyList")
        fun firstRow() = activity.supportFragmentManager.fragments.filterIsInstance<PropertyListFragment>().firstOrNull()
            ?.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.getChildAt(0)
        val title = listings.first { it["id"].asString == "1020" }["title"].asString
        assertNotNull(AppStart.waitFor { firstRow()?.takeIf { title in AppStart.texts(it) } })
        // Opened from its row, it is held and sold there; back in the list, its row is marked sold.
        firstRow()!!.findViewById<View>(R.id.ll_property_content).performClick()
        val mine = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>()
            .firstOrNull { it !== page && it.isResumed && title in AppStart.texts(it.view) && !it.actionHost.isBusy } }!!
        for ((label, shown) in listOf(R.string.property_owner_hold to R.string.property_owner_unhold, R.string.property_owner_sold to R.string.property_owner_sold_un)) {
            tapText(mine.view, activity.getString(label))
            confirmDialog()
            assertNotNull(AppStart.waitFor { AppStart.texts(mine.view).takeIf { activity.getString(shown) in it } })
        }
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull(AppStart.waitFor { firstRow()?.takeIf { activity.getString(R.string.list_row_sold) in AppStart.texts(it) } })
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull(AppStart.waitFor { page.takeIf { it.isResumed } })

        tapText(page.view, activity.getString(R.string.property_owner_hidden))
        confirmDialog()
        // The page reloads with the listing hidden, and offers to show it again.
        val hidden = AppStart.waitFor {
            AppStart.texts(page.view).takeIf { activity.getString(R.string.detail_owner_status, "Hidden") in it }
        }
        assertNotNull("${AppStart.texts(page.view)} / ${AppStart.dialogText()}", hidden)
        assertTrue(activity.getString(R.string.property_owner_hidden_un) in hidden!!)

        tapText(page.view, activity.getString(R.string.owner_delete))
        confirmDialog()
        // A deleted listing leaves the page; its link now finds nothing.
        assertNotNull(AppStart.waitFor { page.takeIf { !it.isAdded } })
        AppStart.home(activity)!!.navigationDelegate.openUrl(link("1020"))
        assertNotNull(AppStart.waitFor { AppStart.dialogText().takeIf { "No such item" in it } })
    }
}
