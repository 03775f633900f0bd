package com.torsavio.hse28_2.propertyagreement.controller

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import contacts.Contact
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import formviews.FormSectionLoader
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.sendFragmentResult
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.ContactsFormData
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import hk.com.squarefoot.app.R
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory

class AgreementPersonalInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    OCRDataModelDelegate,
    AgreementFormDataModelDelegate {

    enum class TYPE {
        LANDLORD,
        TENANT,
        BUYER,
        AGENCY,
    }

    companion object {
        @JvmStatic
        fun newInstance(
            type: String, action: String, detailUrl: String, desc: String
        ): AgreementPersonalInfoViewController {
            val fragment = AgreementPersonalInfoViewController()
            val args = Bundle()
            args.putString("type", type)
            args.putString("action", action)
            args.putString("detailUrl", detailUrl)
            // The description is stored under the "privacyProtection" key, not under "desc".
            args.putString("privacyProtection", desc)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun configurePhoneElement(
            controller: AgreementPersonalInfoViewController,
            field: FormCustomEditTextElement
        ) {
            field.title = controller.requireContext().getString(R.string.contactInfo_phone)
            field.hint = "(" + controller.getString(R.string.form_please_enter) + ")"
            field.gravity = Gravity.END
            field.displayDivider = false
            field.required = false
            field.clearable = true
            field.maxLines = 1
            field.inputType = 1
            field.imeOptions = 6
            // The observer keeps hasValue in step with the text, so null or empty input counts as
            // no value, and then revalidates the element on every change.
            field.valueObservers.add { s, element ->
                field.hasValue = (s?.length ?: 0) > 0
                controller.validateElement(element)
            }
        }

        @JvmStatic
        fun dismissIfAdded(controller: AgreementPersonalInfoViewController) {
            // Both the keyboard hide and the fragment manager call need an attached fragment; once
            // detached, this does nothing.
            if (controller.isAdded) {
                hideKeyboardForFragment(controller)
                controller.parentFragmentManager.g1()
            }
        }

        @JvmStatic
        fun resetSecondSection(controller: AgreementPersonalInfoViewController, s: String?, e: a_2<*>) {
            // The value and element arguments are ignored; any change clears section "2" as a
            // whole.
            controller.resetSection("2")
        }

        @JvmStatic
        fun configureTypeHeader(controller: AgreementPersonalInfoViewController, field: FormHeaderElement) {
            // The header title is taken from the label for type "3", the same key the type segment
            // uses to update its section labels.
            field.title = controller.getTypeLabel("3")
            field.displayDivider = false
            field.required = false
            field.showRequiredMark = true
        }

        @JvmStatic
        fun configureEmailElement(
            controller: AgreementPersonalInfoViewController,
            field: FormCustomEditTextElement
        ) {
            field.title = controller.requireContext().getString(R.string.member_form_email)
            field.hint = "(" + controller.getString(R.string.form_please_enter) + ")"
            field.gravity = Gravity.END
            field.displayDivider = false
            field.required = false
            field.clearable = true
            field.maxLines = 1
            field.inputType = 1
            field.imeOptions = 6
            field.valueObservers.add { s, element ->
                field.hasValue = (s?.length ?: 0) > 0
                controller.validateElement(element)
            }
        }

        @JvmStatic
        fun configureTypeSegment(controller: AgreementPersonalInfoViewController, field: RadioButtonField) {
            field.gravity = Gravity.END
            field.centerText = false
            field.displayDivider = true
            field.required = false
            // The options are read from getInfoItems() once at configuration time and are not
            // refreshed afterwards.
            field.options = controller.getInfoItems()
            // Every selection is logged, but the section labels change only under the condition
            // below, so a selection made after confirmation is logged without relabelling
            // anything.
            field.valueObservers.add { s, element ->
                Log.i(controller.logTag54, "InfoType_3: $s")
                // Only a change on an editable field, outside a confirmed state, updates section 3
                if (field.isEditable && !controller.hkidConfirmed && s != null) {
                    controller.updateSectionLabels(s, "3")
                }
            }
        }

        @JvmStatic
        fun configureCompanyAddressElement(
            controller: AgreementPersonalInfoViewController,
            field: FormCustomEditTextElement
        ) {
            field.title = controller.requireContext().getString(R.string.member_property_company_address)
            field.hint = "(" + controller.getString(R.string.form_please_enter) + ")"
            field.gravity = Gravity.END
            field.displayDivider = false
            field.required = false
            field.maxLines = 1
            field.inputType = 1
            field.imeOptions = 6
            // This observer only tracks hasValue and never calls validateElement, so the address
            // is not revalidated as it changes.
            field.valueObservers.add { s, element ->
                field.hasValue = (s?.length ?: 0) > 0
            }
        }

        @JvmStatic
        fun configurePhotoPicker(controller: AgreementPersonalInfoViewController, field: ImagePickerFormElement) {
            field.displayDivider = false
            field.showTitle = false
            field.multiSelect = true
            field.showCamera = false
            field.showCaption = false
            field.required = false
            field.pickerTitle = controller.getHeaderTitle()
            // The picker's maximum selection count comes from the controller's photoLimit, read
            // once when the element is configured.
            field.maxCount = controller.photoLimit
            field.spanCount = 4
            // Every value change on the picker opens the picker fragment with the new value and
            // element.
            field.valueObservers.add { s, element ->
                openPickerFragment(controller, field, s, element)
            }
        }
    }

    var action: AgreementFormDataModel.ACTION? = null
    var agreementType: TYPE? = null

    lateinit var formBuilder: FormBuilder
    lateinit var rv_property_agreement: RecyclerView

    var selectedIndex: Int? = null
    var focusIndex: Int? = null
    var hkidConfirmed: Boolean = false
    var contacts: List<Contact>? = null

    val logTag54: String

    var agreementItems: List<Contact>

    var photoIndexByUri: Map<Uri, Int>

    val photoLimit: Int
    val formStore: Lazy<*>

    var formSections2: List<Pair<String, List<Pair<String, FormTag>>>>

    val photoPickerModel: Lazy<*>

    /**
     * The returned action launches on the main dispatcher only when checkPhotoUploads() returns
     * true; otherwise invoking it has no effect.
     */
    private fun createCheckAction(): () -> Unit {
        return {
            if (checkPhotoUploads()) {
                CoroutineScope(Dispatchers.Main).launch {
                }
            }
        }
    }

    private fun publishContactsResult() {
        // The elvis return is reached only when agreementItems is null; an empty list is still
        // published.
        val list = agreementItems ?: return
        // The request key is built from the agreement type's name, so a null type yields
        // "null_requestKey" and no listener keyed on a real type receives the result.
        val key = "" + agreementType?.name + "_requestKey"
        sendFragmentResult(
            this,
            key,
            bundleOf("fromContacts" to ContactsFormData(list))
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupForm() {
        // The form is built on rv_property_agreement, so that view must be set before this runs or
        // the lateinit access throws.
        formBuilder = FormBuilderFactory.build(
            rv_property_agreement,
            FormValueChangeListener(), true
        ) {
            // The builder lambda receives the form builder as its receiver and passes it on to
            // buildForm together with the argument.
            buildForm(this, it)
        }
        // Each registerViewBinder call below adds one element binder to the same form builder.
        formBuilder.registerViewBinder(
            BasicFormSection(formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            FormCustomSegmentBinder(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            FormActiveLabelBinder(
                requireContext(),
                formBuilder,
                parentFragmentManager, null
            ).viewBinder
        )
        formBuilder.registerViewBinder(
            CategoryFormElements(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            FormNumberedHeaderBinder(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            BrandFormElements(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            AutoCompleteFormElement(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            CustomEditTextRenderer(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            FormSectionLoader(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            FormLabelBinder(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            AreaFormSection(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            PhoneFormElement(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            SpinnerFormElement(requireContext(), formBuilder, null)
                .viewBinder
        )
        // The photo picker is the only binder given a layout resource; the others are constructed
        // with null.
        formBuilder.registerViewBinder(
            PhotoPickerFormBuilder(
                requireContext(),
                formBuilder,
                R.layout.form_element_photo_picker_two
            ).viewBinder
        )
        formBuilder.registerViewBinder(
            CheckBoxFormElement(requireContext(), formBuilder, null)
                .viewBinder
        )
    }

}
