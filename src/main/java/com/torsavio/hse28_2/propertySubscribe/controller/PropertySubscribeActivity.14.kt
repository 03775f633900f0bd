package com.torsavio.hse28_2.propertySubscribe.controller

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.EmailFormSection
import app.form2.FilterPickerElement
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.FormSectionLoader
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.RangeEditTextRenderer
import app.form2.SpinnerFormElement
import app.menu.Menu
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.form
import java.util.Collections

/**
 * Acts as the delegate for the subscribe, menu and member data models and for member login, so
 * their callbacks arrive on this Activity.
 */
class PropertySubscribeActivity :
    AppCompatActivity(),
    PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate,
    Member_DataModelDelegate,
    MemberLoginViewControllerDelegate {
    var formReloadPending: Boolean = false
    var isRefreshing = false
    var buyRent: String? = null
    var bottomContainer: FrameLayout? = null
    lateinit var formBuilder: FormBuilder
    var isInitialized: Boolean = false
    var isDataLoaded = false
    var formSubmitted = false
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    lateinit var rv_propertySubscribe_form: RecyclerView
    var buyRentType: Property_Key.BuyRent? = null

    /**
     * The data models are fetched lazily on first use, not at construction, so the Activity
     * context is ready when getInstance receives it.
     */
    val menuDataModel by lazy { AppDataContainerViewModel.Companion.getInstance(this).getMenuDataModel() }
    val subscribeDataModel by lazy { AppDataContainerViewModel.Companion.getInstance(this).getSubscribeDataModel() }
    val memberDataModel by lazy { AppDataContainerViewModel.Companion.getInstance(this).getMemberDataModel() }
    val listItems by lazy {
        // Wrapped in a synchronized list so single add and remove calls from different threads
        // don't corrupt it; iterating still needs a lock held on the list.
        Collections.synchronizedList(
            arrayListOf<MobileExtendedFormBase>()
        )
    }

    /**
     * Creates the form bound to rv_propertySubscribe_form, so that view must be assigned first or
     * the lateinit access throws. Each call replaces formBuilder, and every renderer below is
     * registered on the new instance only.
     */
    fun buildForm() {
        // The builder block is empty, so the form starts with no elements; the renderers only take
        // effect once elements are added later.
        formBuilder = form(rv_propertySubscribe_form, NoOpFormValueListener(), true) {
        }
        formBuilder.registerRenderer(
            BasicFormSection(formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            FormCustomSegmentBinder(this, formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            FormActiveLabelBinder(this, formBuilder, null, null).getRendererAdapter()
        )
        formBuilder.registerRenderer(
            CategoryFormElements(this, formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            FormNumberedHeaderBinder(this, formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            BrandFormElements(this, formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            AutoCompleteFormElement(this, formBuilder, null).getRendererAdapter()
        )
        formBuilder.registerRenderer(
            CustomEditTextRenderer(this, formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            FormSectionLoader(this, formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            FormLabelBinder(this, formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            AreaFormSection(this, formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            PhoneFormElement(this, formBuilder, null).getRendererAdapter()
        )
        formBuilder.registerRenderer(
            SpinnerFormElement(this, formBuilder, null).getRenderer()
        )
        // The only renderer given a layout resource rather than null, so photo picker rows inflate
        // form_element_photo_picker_two.
        formBuilder.registerRenderer(
            PhotoPickerFormBuilder(this, formBuilder, R.layout.form_element_photo_picker_two).getRenderer()
        )
        formBuilder.registerRenderer(
            CheckBoxFormElement(this, formBuilder, null).getAdapter()
        )
        formBuilder.registerRenderer(
            FilterPickerElement(this, formBuilder, null).getAdapter()
        )
        formBuilder.registerRenderer(
            DialogPickerElement(this, formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            EmailFormSection(this, formBuilder, null).getRenderer()
        )
        formBuilder.registerRenderer(
            RangeEditTextRenderer(this, formBuilder, null).getRenderer()
        )
    }

    /**
     * Shows bottomContainer while loading and hides it otherwise; does nothing while the container
     * is still null.
     */
    fun setLoadingVisible(loading: Boolean) {
        bottomContainer?.visibility = booleanToVisibleOrGone(loading)
    }

    /**
     * Menu updates are received but ignored here, and a null menu has no effect.
     */
    override fun didOwnerRecieveDataUpdate(menu: Menu?) {
    }

}
