package com.torsavio.hse28_2.property

import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.property.FormsTestSupport.tap
import com.torsavio.hse28_2.property.controller.PropertyFormTypeViewController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The administrator starts a listing from one of his form templates: the type step shows the template's values. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class FormTemplateTest {

    @After
    fun restoreData() = backend.PropertyFormApi.reset()

    @Test
    fun templateFillsTheTypeStep() {
        val form = openListingForm()
        val root = { form.view }
        assertTrue("(Please choose)" in AppStart.texts(root()))
        // The template row shows its choice ("New template" until one is picked); tapping it lists the templates.
        assertTrue(tap({ FormsTestSupport.rowOf(root(), "Use a template") }, "New template"))
        assertTrue(FormsTestSupport.pickInDialog("[802 LANDLORD]Car parks for rent"))
        // The type step shows the template's property type (a car park for rent).
        val texts = AppStart.waitFor { AppStart.texts(root()).takeIf { "Car park" in it } }
        assertNotNull("the template's type was not shown: ${AppStart.texts(root())}", texts)
    }

    @Test
    fun aTemplateWithoutANameIsAskedForOne() {
        val form = openListingForm()
        // The section's button, below the name (the template picker above it reads New template too).
        assertTrue(tap({ form.view }, "New template"))
        assertNotNull("not asked for a name: ${AppStart.dialogText()}", AppStart.waitFor { AppStart.dialogText().takeIf { "Please enter Template name" in it } })
    }

    /** Sam, logged in, opens a new listing's form at its type step (its template row shown). */
    private fun openListingForm(): PropertyFormTypeViewController {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        assertEquals("1", FormsTestSupport.login(activity, "sam@mail.example", "sam2026"))
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/member/propertyDoNew")
        val form = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<PropertyFormTypeViewController>().firstOrNull()
                ?.takeIf { "Use a template" in AppStart.texts(it.view) }
        }
        assertNotNull("the listing form was not opened (${AppStart.dialogText()})", form)
        return form!!
    }
}
