package com.torsavio.hse28_2.furniture.Controller

import android.graphics.Color
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormDataItem
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormSegmentedElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import insets.EdgeInsets

class FurnitureForm_ViewController : ErrorHandlingFragment(),
    FurnitureForm_DataModelDelegate,
    Member_DataModelDelegate,
    RealNameRegisFormViewControllerDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate {

    private val logTag = "Furniture_ViewController"
    private val autoTranslateEnabled = false
    private val defaultSpan = 1000
    private val contactLimit = 100
    private val titleChiMaxLength = 20
    private val maxShortTextLength = 200
    private val descChiMaxCount = 5000
    private val descEngMaxCount = 5000
    private val contactNameChiMaxLength = 6
    private val contactNameEngMaxLength = 100
    // Language against which the required-field checks are made
    private val textTag: String = APP_LANG.Traditional_Chi.app_lang

    // Sets or clears the element's error text; returns an index when an error remains
    private fun validateElement(element: BaseFormElement<*>): Int? {
        var field = element
        when (field.H()) {
            FormTag.Category.ordinal -> {
                var cateItem = field.R() as ListItem
                if (cateItem.id.isNullOrEmpty()) {
                    field.k0(getString(R.string.form_required))
                } else {
                    field.k0(null)
                }
            }
            FormTag.ItemNameChi.ordinal -> {
                // Empty is an error only when textTag matches this field's language. textTag is
                // fixed to Traditional Chinese, so the Chinese fields are required and the English
                // ones only length-checked.
                if (field.S().length == 0 && textTag == APP_LANG.Traditional_Chi.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > defaultSpan) {
                    field.k0(getString(R.string.form_invalid_lenght).format(defaultSpan))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.ItemNameEng.ordinal -> {
                if (field.S().length == 0 && textTag == APP_LANG.English.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > contactLimit) {
                    field.k0(getString(R.string.form_invalid_lenght).format(contactLimit))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.DescChi.ordinal -> {
                if (field.S().length == 0 && textTag == APP_LANG.Traditional_Chi.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > descChiMaxCount) {
                    field.k0(getString(R.string.form_invalid_lenght).format(descChiMaxCount))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.DescEng.ordinal -> {
                if (field.S().length == 0 && textTag == APP_LANG.English.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > descEngMaxCount) {
                    field.k0(getString(R.string.form_invalid_lenght).format(descEngMaxCount))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.TitleChi.ordinal -> {
                if (field.S().length == 0 && textTag == APP_LANG.Traditional_Chi.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > titleChiMaxLength) {
                    field.k0(getString(R.string.form_invalid_lenght).format(titleChiMaxLength))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.TitleEng.ordinal -> {
                if (field.S().length == 0 && textTag == APP_LANG.English.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > maxShortTextLength) {
                    field.k0(getString(R.string.form_invalid_lenght).format(maxShortTextLength))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.Donate.ordinal -> {
                when {
                    field.S().length == 0 -> field.k0( getString(R.string.form_required))
                    else -> field.k0( null)
                }
            }
            FormTag.Price.ordinal -> {
                when {
                    field.S().length == 0 -> field.k0( getString(R.string.form_required))
                    else -> field.k0( null)
                }
            }
            FormTag.ContactNameEng_1.ordinal -> {
                // autoTranslateEnabled is a constant false, so the else branch always runs and the
                // English contact name is required whatever the AutoTranslate choice is.
                if (autoTranslateEnabled) {
                    // The name is required only when the AutoTranslate segment's selected id is
                    // "1"; a null selection counts as not "1" and clears the error.
                    if (((formBuilder.g(FormTag.AutoTranslate.ordinal) as FormSegmentedElement<*>).R() as ListItem?)?.id.equals("1")) {
                        if (field.S().trim().length == 0) {
                            field.k0(getString(R.string.form_required))
                        } else if (field.S().length > contactNameEngMaxLength) {
                            field.k0(getString(R.string.form_invalid_lenght).format(contactNameEngMaxLength))
                        } else {
                            field.k0(null)
                        }
                    } else {
                        field.k0(null)
                    }
                } else {
                    // Trim means a value of only spaces counts as empty, while the length cap is
                    // checked on the untrimmed value.
                    if (field.S().trim().length == 0) {
                        field.k0(getString(R.string.form_required))
                    } else if (field.S().length > contactNameEngMaxLength) {
                        field.k0(getString(R.string.form_invalid_lenght).format(contactNameEngMaxLength))
                    } else {
                        field.k0(null)
                    }
                }

            }
            FormTag.ContactNameChi_1.ordinal -> {

                // Example: with contactNameChiMaxLength 6, a seven-character name fails even
                // though it is non-blank.
                if (field.S().trim().length == 0) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > contactNameChiMaxLength) {
                    field.k0(getString(R.string.form_invalid_lenght).format(contactNameChiMaxLength))
                } else {
                    field.k0(null)
                }
            }
            // Both phone slots share one rule set, so a change here applies to the first and
            // second contact alike.
            FormTag.ContactPhone_1.ordinal, FormTag.ContactPhone_2.ordinal -> {
                // Numbers without a country code are read as Hong Kong numbers
                val str = if (field.S().startsWith("+")) field.S() else "+852"+field.S()
                var phoneNumber: Phonenumber.PhoneNumber? = null
                phoneNumber = try {
                    // The "+852" prefix above is added before parsing, so digits typed without "+"
                    // are parsed against that code; the "HK" region only matters for input that
                    // already starts with "+".
                    getPhoneNumberUtil().W(str,"HK")
                } catch (error: NumberParseException) {
                    Log.e(logTag,"error during parsing a number")
                    field.k0( getString(R.string.form_invalid_phone))
                    null
                }
                // A parse failure has already set the invalid-phone error in the catch block, and
                // with a non-blank value and a null number this branch sets nothing else, so that
                // error stays.
                if (field.S().trim().length > 0) {
                    if (phoneNumber != null) {
                        if (getPhoneNumberUtil().K(phoneNumber)) {
                            Log.i(logTag,"NumberType:"+getPhoneNumberUtil().w(phoneNumber))
                            field.k0( null)
                        } else {
                            // getTagColorMap() maps this phone tag to a companion element; that
                            // element is turned off only when the number is valid in form but not
                            // a mobile type.
                            getTagColorMap().get(field.H())?.also {
                                var element: TextFormElement2<*, *> = formBuilder.g(it) as TextFormElement2<*, *>
                                if (getPhoneNumberUtil().w(phoneNumber) != PhoneNumberUtil.PhoneNumberType.MOBILE) {
                                    element.j0(false)
                                    element.b()
                                }
                            }
                            field.k0(getString(R.string.form_invalid_phone))
                        }
                    }
                } else if (field.S().trim().length == 0 && field.G()) {
                    field.k0( getString(R.string.form_required))
                } else if (field.S().trim().length == 0 && !field.G()) {
                    field.k0( null)
                } else {
                    field.k0( null)
                }

            }
            FormTag.ContactNameChi_2.ordinal -> {
                // The second contact's Chinese name is checked only while the Contact_2 section
                // reports U() true; otherwise E0(null) is called on the field instead of setting
                // an error.
                var section1 = formBuilder.g(FormTag.Contact_2.ordinal) as TextViewFormField<TextView>
                if (section1.U() == true) {
                    if (field.S().trim().length == 0) {
                        field.k0(getString(R.string.form_required))
                    } else if (field.S().length > contactNameChiMaxLength) {
                        field.k0(getString(R.string.form_invalid_lenght).format(contactNameChiMaxLength))
                    } else {
                        field.k0(null)
                    }
                } else {
                    field.E0(null)
                }
            }
            FormTag.ContactNameEng_2.ordinal -> {
                if (autoTranslateEnabled) {
                    if (((formBuilder.g(FormTag.AutoTranslate.ordinal) as FormSegmentedElement<*>).R() as ListItem?)?.id.equals("1")) {
                        if (field.S().trim().length == 0) {
                            field.k0(getString(R.string.form_required))
                        } else if (field.S().length > contactNameEngMaxLength) {
                            field.k0(getString(R.string.form_invalid_lenght).format(contactNameEngMaxLength))
                        } else {
                            field.k0(null)
                        }
                    } else {
                        field.k0(null)
                    }

                } else {
                    // When auto-translate is off, this second English name is only tested for
                    // empty, with no trim and no length cap, unlike the first contact.
                    if (field.S().length == 0 ) {
                        field.k0(getString(R.string.form_required))
                    } else {
                        field.k0(null)
                    }
                }
            }
            FormTag.TermAgree.ordinal -> {
                // A TermAgree value of "0" is an error only for New, Copy and Renew actions; other
                // actions accept it.
                if (field.S() == "0") {
                    if (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Renew) {
                        field.k0( getString(R.string.form_required))
                    } else {
                        field.k0( null)
                    }
                } else {
                    field.k0( null)
                }
            }
            FormTag.AdsType.ordinal -> {
                // An empty ads type is required only for New, Copy and Renew; other actions accept
                // it empty.
                if (field.S().length == 0) {
                    if (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Renew) {
                        field.k0( getString(R.string.form_required))
                    } else {
                        field.k0( null)
                    }
                } else {
                    field.k0( null)
                }
            }
        }
        // Returns u() - 1 only when q() is non-null after the checks above, so callers get an
        // index exactly for an element still holding an error; null means the element passed or
        // has no case here.
        return if (field?.q() != null) field!!.u() - 1 else null
    }

    lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView
    lateinit var formBuilder: FormBuilder
    private val vm: FurnitureForm_DataModel by lazy {
        ViewModelProviders.of(this).get(FurnitureForm_DataModel::class.java)
    }
    /**
     * validateElement reads action for TermAgree and AdsType, so it must be set before those
     * elements are validated or the lateinit access throws.
     */
    private lateinit var action: FurnitureForm_DataModel.ACTION
    var adapter: ContactSpinnerAdapter? = null
    var dateValue: String? = null
    var categoryValue: String? = null

    private var titleView: TextView? = null
    var titleView2: TextView? = null
    var hintLabel: TextView? = null
    private var priceLabel: TextView? = null
    private var containerLayout: RelativeLayout? = null
    var chiTitle: String? = null
    var contactNameEng: String? = null
    var selectedIndex: Int? = null
    var formDataItems: List<FormDataItem> = emptyList()

    val dealOptions by lazy {
        vm.getPropArrayList("Price_offer_type")
    }
    val conditionOptions by lazy {
        // Options whose value_eng is "New" are filtered out, so that condition can never be picked
        // here.
        vm.getPropArrayList("Furniture_condition").filter { it.value_eng !="New" }
    }

    /**
     * Kept as a Lazy rather than a delegated property so the picker, and its tie to
     * vm.furniture_category, is built only on first use.
     */
    val categoryPickerLazy = lazy {
        CategoryPickerViewController(vm.furniture_category).also {
            it.isSingleChoice = true
            it.canReturnParent = true
        }.apply {
            setCallback(createCategoryPickerCallback())
        }
    }

    private fun getLazyCallback() : () -> Unit = {
        checkPicturesThenExit(this)
    }

    /**
     * The picker's callback reruns onFormLoaded, so a fresh category choice with subcategories
     * opens the subcategory step again.
     */
    private fun createCategoryPickerCallback(): () -> Unit = { onFormLoaded(this) }

    companion object {

        @JvmStatic
        fun onFormLoaded(controller: FurnitureForm_ViewController) {
            // A category with a null or empty subCategories list gives size 0, so no subcategory
            // step follows.
            val selected = (controller.formBuilder.g(FormTag.Category.ordinal) as g0_2<*>).R() as ListItem?
            val size = selected?.subCategories?.size ?: 0
            // The subcategory step opens only when creating a new listing; edit, copy and renew
            // never open it on their own.
            if (size > 0 && controller.action == FurnitureForm_DataModel.ACTION.New) {
                // The 500 ms delay lets the form settle before the click; Handler() with no Looper
                // uses the calling thread's looper, so this must run on a thread that has one.
                Handler().postDelayed({ clickSubCategory(controller) }, 500)
            }
        }

        @JvmStatic
        fun onItemNameChanged(controller: FurnitureForm_ViewController, s: String?, element: BaseFormElement<*>) {
            // Length limits passed here match the per-field caps in validateElement: defaultSpan
            // for Chinese and contactLimit for English.
            controller.validateBilingualField(FormTag.ItemNameChi.ordinal, FormTag.ItemNameEng.ordinal, controller.defaultSpan, controller.contactLimit)
        }

        @JvmStatic
        fun onDescriptionChanged(element: FormCustomEditTextElement, controller: FurnitureForm_ViewController, s: String?, formElement: BaseFormElement<*> ) {
            // The container is shown only when there is text; null counts as length 0.
            element.setContainerVisible((s?.length ?: 0) > 0)
            controller.validateElement(formElement)
        }

        @JvmStatic
        fun configureTitleField(controller: FurnitureForm_ViewController, formBuilder: FormBuilder, element: FormCustomEditTextElement) {
            element.apply {
                i0(Gravity.START)
                f0(false)
                Z(false)
                k0(null)
                w0(300)
                x0(10)
                n0(controller.getString(R.string.furniture_form_title) + "(" + controller.getString(R.string.form_translate_eng) + ")")
                y0(true)
                q0(6)

                T().add { s, formElement ->
                    onTitleChanged(element, formBuilder, controller, s, formElement)
                }
            }
        }

        @JvmStatic
        fun onTitleChanged(element: FormCustomEditTextElement, formBuilder: FormBuilder, controller: FurnitureForm_ViewController, s: String?, formElement: BaseFormElement<*>) {
            element.setContainerVisible((s?.length ?: 0) > 0)
            (formBuilder.g(FormTag.TitleEngCounter.ordinal) as v0_2).E0("${s?.length ?: 0}/${controller.maxShortTextLength}")
            controller.validateElement(formElement)

            // The translate button colour depends on both the Chinese title and the new English
            // text, so it is refreshed on every change.
            controller.updateButtonColor((formBuilder.g(FormTag.TitleChi.ordinal) as FormCustomEditTextElement).R(), s, formBuilder.g(FormTag.TranslateTitle.ordinal) as FormButtonElement)
        }

        @JvmStatic
        fun configureTranslateChiField(controller: FurnitureForm_ViewController, element: v0_2) {
            element.apply {
                i0(Gravity.END)
                e0(true)
                z0(controller.getString(R.string.form_translate_chi))
                B0(Color.GRAY)
                A0(Color.GRAY)
                // The counter starts at 0 against titleChiMaxLength (20), the same cap
                // validateElement applies to TitleChi.
                E0("0/${controller.titleChiMaxLength}")
                j0(false)
                y0(false)
                v0(EdgeInsets(16, 3, 16, 0))
                // The counter is set by code, not typed, so its change listener does nothing.
                T().add { s, formElement -> ignoreChange(s, formElement) }
            }
        }

        @JvmStatic
        fun configureTranslateButton(controller: FurnitureForm_ViewController, element: FormButtonElement) {
            element.apply {
                E0(controller.getString(R.string.form_translate))
                b0(false)
                val initialColor = ContextCompat.getColor(controller.requireContext(), R.color.color_LightGray)
                // The button starts light grey; updateButtonColor changes it later as the title
                // fields change.
                F0(initialColor)

                T().add { s, formElement ->
                    onItemNameChanged(controller, s, formElement)
                }
            }
        }

        @JvmStatic
        fun configureContactNameEngField(controller: FurnitureForm_ViewController, element: FormCustomEditTextElement) {
            element.apply {
                i0(Gravity.START)
                f0(false)
                e0(true)
                Z(false)
                x0(1)
                n0(controller.getString(R.string.contactInfo_name) + "(" + controller.getString(R.string.form_translate_eng) + ")")
                y0(true)
                q0(6)

                T().add { s, formElement ->
                    onContactNameChanged(element, controller, s, formElement)
                }
            }
        }

        @JvmStatic
        fun onContactNameChanged(element: FormCustomEditTextElement, controller: FurnitureForm_ViewController, s: String?, formElement: BaseFormElement<*>) {
            element.setContainerVisible((s?.length ?: 0) > 0)
            controller.validateElement(formElement)
        }

        @JvmStatic
        fun configurePhoneField(controller: FurnitureForm_ViewController, element: FormCustomEditTextElement) {
            element.apply {
                i0(Gravity.START)
                f0(false)
                e0(true)
                Z(false)
                x0(1)
                n0(controller.getString(R.string.contactInfo_phone))
                y0(true)
                q0(6)
                s0(3)

                T().add { s, formElement ->
                    onPhoneChanged(element, controller, s, formElement)
                }
            }
        }

        @JvmStatic
        fun ignoreChange(s: String?, element: BaseFormElement<*>) {
            // No action needed
        }
    }
}
