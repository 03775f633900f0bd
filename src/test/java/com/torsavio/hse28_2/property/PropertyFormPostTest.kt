package com.torsavio.hse28_2.property

import android.Manifest
import android.view.View
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.property.FormsTestSupport.tap
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.member.TestGallery
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.controller.PropertyFormFinishViewController
import com.torsavio.hse28_2.property.controller.PropertyFormPreviewFragment
import com.torsavio.hse28_2.property.controller.PropertyFormTypeViewController
import com.torsavio.hse28_2.property.controller.PropertyListFragment
import com.torsavio.hse28_2.property.controller.TestPropertyFormContentViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Posting a new listing from the member's link: type, content, preview, finish; the listing then shows in the member's own list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class PropertyFormPostTest {

    @After
    fun restoreListings() = backend.PropertyFormApi.reset()

    /** Alex Chan, logged in, on the content step of a new sale listing (landlord, residential, standard package). */
    fun contentStep(activity: SquarefootMainActivity): TestPropertyFormContentViewController {
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        assertEquals("1", FormsTestSupport.login(activity, "alex@mail.example", "alex2026"))
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/member/propertyDoNew")
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyFormTypeViewController>().firstOrNull()
        }
        assertNotNull("the listing form was not opened", form)
        val root = { form!!.view }
        assertTrue(tap(root, "Landlord"))
        assertTrue(tap(root, "Sale"))
        assertTrue(tap(root, "(Please choose)"))
        assertTrue(FormsTestSupport.pickInDialog("Residential"))
        assertTrue(tap(root, "One unit"))
        assertTrue(tap(root, "Personal account"))
        assertTrue(tap(root, "Standard, 30 days"))
        assertTrue(tap(root, "I agree to the terms and conditions"))
        assertTrue(tap(root, "Next"))
        val content = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<TestPropertyFormContentViewController>().firstOrNull()
                ?.takeIf { "Estate name" in AppStart.texts(it.view) }
        }
        assertNotNull("the content step was not shown (${AppStart.dialogText()})", content)
        return content!!
    }

    @Test
    fun postedListingShowsInMyList() {
        val activity = AppStart.launch().get()
        val content = contentStep(activity)
        // The member's own contact is filled in from his profile.
        assertTrue("Alex Chan" in AppStart.texts(content.view))
        assertTrue(FormsTestSupport.type(content.view, "Estate name", "Maple"))
        assertTrue(FormsTestSupport.tapInPopup("Maple Heights"))
        assertTrue(FormsTestSupport.type(content.view, "Price", "6800000"))
        assertTrue(FormsTestSupport.type(content.view, "Saleable area", "520"))
        assertTrue(FormsTestSupport.type(content.view, "Title", "Bright two-room flat near the MTR"))
        // Add Photo opens the picker: the gallery's photo is the listing's.
        TestGallery.install()
        assertTrue(tap({ content.view }, activity.getString(R.string.photoPicker_add, activity.getString(R.string.common_picture))))
        val picker = AppStart.waitFor { content.childFragmentManager.fragments.filterIsInstance<PickerFragment>().firstOrNull()?.view }
        val grid = AppStart.waitFor { TestGallery.views(picker).filterIsInstance<RecyclerView>().firstOrNull()?.takeIf { it.childCount > 1 } }
        assertNotNull("the picker was not opened", grid)
        grid!!.getChildAt(grid.childCount - 1).performClick()
        TestGallery.withText(picker, activity.getString(R.string.common_confirm)).first().performClick()
        AppStart.waitFor(2_000) { null }
        // The uploaded photo stays on the form as its cover.
        assertTrue(AppStart.texts(content.view).toString(), activity.getString(R.string.photoPicker_cover) in AppStart.texts(content.view))
        assertTrue(tap({ content.view }, "Next"))
        // The preview asks to submit, then to confirm; the standard package costs 60 of his 150 credits.
        assertNotNull(AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<PropertyFormPreviewFragment>().firstOrNull() })
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { it.startsWith("60 credits (you have 150)") } })
        assertTrue(tap({ ShadowDialog.getLatestDialog()?.window?.decorView }, "Submit"))
        assertNotNull("no confirmation (${AppStart.dialogText()})", AppStart.waitFor { AppStart.dialogText().takeIf { "Submit?" in it } })
        assertTrue(tap({ ShadowDialog.getLatestDialog()?.window?.decorView }, "Confirm"))
        val finish = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyFormFinishViewController>().firstOrNull()
                ?.takeIf { AppStart.texts(it.view).any { t -> t.endsWith("is posted.") } }
        }
        assertNotNull("the finish page was not shown (${AppStart.dialogText()})", finish)
        val id = AppStart.texts(finish!!.view).first { it.startsWith("Your listing") }.split(" ")[2]
        assertTrue(tap({ finish.view }, "Close"))
        assertNotNull(AppStart.waitFor { activity.supportFragmentManager.fragments.none { it is PropertyFormTypeViewController }.takeIf { it } })

        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/member/propertyMyList")
        val list = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyListFragment>().firstOrNull()
                ?.let { AppStart.texts(it.view) }?.takeIf { it.isNotEmpty() }
        }
        assertNotNull("my listings were not shown", list)
        assertTrue("listing $id missing in $list", list!!.any { it.endsWith("Maple Heights") } && "Bright two-room flat near the MTR" in list && "$6.80M" in list)
        // (with its photo: the row's picture counter)
        assertEquals("1/1", list[list.indexOf("Bright two-room flat near the MTR") - 1])
    }

    @Test
    fun editedListingShowsItsNewTitle() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        assertEquals("1", FormsTestSupport.login(activity, "alex@mail.example", "alex2026"))
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        // His own list, then his shop listing's row, then Edit on its page.
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/member/propertyMyList")
        val list = { activity.supportFragmentManager.fragments.filterIsInstance<PropertyListFragment>().firstOrNull()?.view }
        assertTrue(tap(list, "Central Crest spacious shop unit"))
        val page = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyDetailViewController>().firstOrNull()
                ?.takeIf { activity.getString(R.string.owner_edit) in AppStart.texts(it.view) }
        }
        assertNotNull("the listing's page was not shown", page)
        assertTrue(tap({ page!!.view }, activity.getString(R.string.owner_edit)))
        val form = AppStart.waitFor { page!!.childFragmentManager.fragments.filterIsInstance<PropertyFormTypeViewController>().firstOrNull() }
        assertNotNull("the listing form was not opened", form)
        assertTrue(tap({ form!!.view }, "Next"))
        // The content step holds the listing's own values.
        val content = AppStart.waitFor {
            activity.supportFragmentManager.fragments.plus(page!!.childFragmentManager.fragments)
                .filterIsInstance<TestPropertyFormContentViewController>().firstOrNull()
                ?.takeIf { "Central Crest spacious shop unit" in AppStart.texts(it.view) }
        }
        assertNotNull("the content step was not prefilled (${AppStart.dialogText()})", content)
        assertTrue("14510000" in AppStart.texts(content!!.view))
        // and its three photos (the picker's grid holds them beside its add cell).
        val photos = { content.requireView().findViewById<android.view.ViewGroup>(R.id.formPickerPhotoList)?.let { g ->
            (0 until g.childCount).count { g.getChildAt(it).findViewById<View>(R.id.drag_photo_label).visibility == View.VISIBLE } } }
        assertNotNull("the listing's photos are not shown", AppStart.waitFor { photos()?.takeIf { it == 3 } })
        assertTrue(FormsTestSupport.type(content.view, "Title", "Central Crest shop, new shopfront"))
        assertTrue(tap({ content.view }, "Next"))
        assertTrue(tap({ ShadowDialog.getLatestDialog()?.window?.decorView }, "Submit"))
        assertNotNull("no confirmation (${AppStart.dialogText()})", AppStart.waitFor { AppStart.dialogText().takeIf { "?" in it } })
        assertTrue(tap({ ShadowDialog.getLatestDialog()?.window?.decorView }, "Confirm"))
        val finish = AppStart.waitFor {
            activity.supportFragmentManager.fragments.plus(page!!.childFragmentManager.fragments)
                .filterIsInstance<PropertyFormFinishViewController>().firstOrNull()
        }
        assertNotNull("the finish page was not shown (${AppStart.dialogText()})", finish)
        // Its Close goes back to the listing's page, which shows the new title.
        finish!!.requireView().findViewById<View>(R.id.tv_tool_bar_close).performClick()
        assertNotNull("the page still shows ${AppStart.texts(page!!.view)}", AppStart.waitFor {
            AppStart.texts(page.view).takeIf { "Central Crest shop, new shopfront" in it } })
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/member/propertyMyList")
        assertNotNull(AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyListFragment>().lastOrNull()
                ?.let { AppStart.texts(it.view) }?.takeIf { "Central Crest shop, new shopfront" in it }
        })
    }

    @Test
    fun contentWithoutPriceIsRefused() {
        val activity = AppStart.launch().get()
        val content = contentStep(activity)
        assertTrue(FormsTestSupport.type(content.view, "Estate name", "Maple"))
        assertTrue(FormsTestSupport.tapInPopup("Maple Heights"))
        assertTrue(FormsTestSupport.type(content.view, "Saleable area", "520"))
        assertTrue(FormsTestSupport.type(content.view, "Title", "Bright two-room flat"))
        assertTrue(tap({ content.view }, "Next"))
        // The form checks its required fields itself: the price row is marked and nothing is sent.
        val invalid = activity.getString(R.string.form_invalid_msg)
        assertNotNull(AppStart.dialogText(), AppStart.waitFor { AppStart.dialogText().takeIf { invalid in it } })
        assertTrue(activity.getString(R.string.form_required) in AppStart.texts(content.view))
        assertTrue(activity.supportFragmentManager.fragments.none { it is PropertyFormPreviewFragment })
    }
}
