package com.torsavio.hse28_2.propertyagreement.controller

import android.annotation.SuppressLint
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement
import com.torsavio.hse28_2.basic.model.setFragmentResult
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementInfoFormData
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.BasicFormSection
import app.form2.BlockFormBuilder
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.FilterPickerElement
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.FormSectionLoader
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory
import estate2.Estate
import app.forms.PicFormItem

class AgreementInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, AutoTextPopup_ViewControllerDelegate, PhotoPicker_DataModelDelegate, AgreementFormDataModelDelegate, AgreementFormInfoDataModelDelegate {

    private val logTag72: String
    private var action: AgreementFormDataModel.ACTION? = null

    /**
     * Defaults to "1" until another value is assigned.
     */
    private var leaseType: String? = "1"
    private var agreementBuyRents: String? = null
    private var editable: Boolean = true

    private lateinit var formBuilder : FormBuilder
    private lateinit var rv_property_agreement_info: RecyclerView

    private var titleView: TextView? = null
    private var rootView: View? = null

    var selectedEstate: Estate? = null
    private var draftId: String? = null

    private val formData: List<Pair<String, String>>

    private val agreementDataModel : Lazy<*>

    private var photoItems: List<PicFormItem>? = null

    private val lazyDelegate : Lazy<*>

    private val infoDataModel : Lazy<*>

    private val photoDataModel : Lazy<*>

    private val optionItemsLazy : Lazy<*>

    private var activeFormItemId: Int? = null
    private var suppressValidation: Boolean = false

    private var hasUnsavedChanges2 = false
    private var isSubmitting = false

    private val depositLazy : Lazy<List<ModeItem>>

    private val leaseTypeOptions_ : Lazy<List<ModeItem>>

    /**
     * The list is built on first access and reused afterwards.
     */
    private val depositItems: List<ModeItem> get() = depositLazy.value

    private val leaseTypeOptions: List<ModeItem> get() = leaseTypeOptions_.value

    // Hands the collected form data back to the caller fragment
    private fun passAgreementInfoResult() {
        // Both the request key and the bundle key must match what the receiving fragment reads.
        setFragmentResult("fromAgreementInfo", bundleOf("AgreementInfoFormData" to AgreementInfoFormData(formData)))
    }

    private fun onLeaseSubdividedRoomHasToiletChanged(controller: AgreementInfoViewController, s: String?, element: BaseFormElement<*>) {
        Log.i(controller.logTag72, "leaseSubdividedRoomHasToilet: " + s)

        // Validation is skipped while suppressValidation is set; the change is only logged.
        if (!controller.suppressValidation) {
            controller.validateElement(element)
        }
    }

    private fun onUnitDepositChanged(controller: AgreementInfoViewController, elementTMP: FormCustomEditTextElement, formbuilder: FormBuilder, s: String?, elementS: BaseFormElement<*>) {
        Log.i(controller.logTag72, "separatedMetered_unity_deposit: " + s)

        // Container visibility is updated before the suppressValidation check, so it tracks the
        // value even while validation is suppressed; it shows only for a non-empty value that also
        // passes the element's own validation.
        elementTMP.setContainerVisible((s?.length ?: 0) > 0 && elementTMP.isValid())

        // While suppressValidation is set, no validation runs and the 50/50 commission button is
        // left unchanged.
        if (controller.suppressValidation) return
        controller.validateElement(elementS)

        // An empty deposit re-enables the 50/50 commission button
        if (s?.length == 0) {
            (formbuilder.getElement(FormTag.commissionFee5050.ordinal) as FormButtonElement).isEnabled = true
        }
    }

    private fun onIndependentUtilityChanged(controller: AgreementInfoViewController, formbuilder: FormBuilder, s: String, elementS: BaseFormElement<*>) {
        Log.i(controller.logTag72, "isIndependentElecGasWater: " + s)

        // With validation suppressed, the three metered fields keep both their enabled state and
        // their current values.
        if (controller.suppressValidation) return

        var element = (formbuilder.getElement(FormTag.separatedMetered_elec.ordinal) as TextFormElement)
        // Substring match: any value containing "on" enables the field, anything else disables it.
        element.isEnabled = s.contains("on")
        // Every toggle resets the amount to "0", in either direction, so a previously entered
        // value is discarded.
        element.value = "0"

        element = (formbuilder.getElement(FormTag.separatedMetered_water.ordinal) as TextFormElement)
        element.isEnabled = s.contains("on")
        element.value = "0"

        element = (formbuilder.getElement(FormTag.separatedMetered_gas.ordinal) as TextFormElement)
        element.isEnabled = s.contains("on")
        element.value = "0"
    }

    private fun configureTenantEditText(controller: AgreementInfoViewController, formbuilder: FormBuilder, custStepper: FormCustomEditTextElement) {
        val ee = custStepper
        ee.gravity = Gravity.END
        ee.title = controller.getString(R.string.agreement_tenant)
        ee.setReadOnly(true)
        ee.isEditable = true
        ee.isClearable = false
        ee.type = FormCustomEditTextElement.TYPE.Int
        ee.label = controller.getString(R.string.property_list_rentprice_unit)
        
        // Follows the screen-wide editable flag.
        ee.isEnabled = controller.editable
        ee.isLabelVisible = true
        ee.isRequired = true
        // Accepts a value of 1 to 20 characters.
        ee.maxLength = 20
        ee.minLength =  1
        // The deposit element passes itself as elementTMP, so each value change also updates its
        // own container visibility.
        ee.valueChangeListeners.add { s, element ->  onUnitDepositChanged(controller, ee, formbuilder, s, element) }
    }

    private fun configureSubdividedPicker(controller: AgreementInfoViewController, dropDown: SingleSelectFormItem) {
        val ee = dropDown
        ee.title = controller.getString(R.string.agreement_lease_room_info_kitchen)
        // Always shown, but only selectable when the "SUB_DIVIDED" section applies.
        ee.isEnabled = controller.isSectionApplicable("SUB_DIVIDED")
        ee.visible = true
        ee.isRequired = true
        // Stored option ids are "0" for no and "1" for yes.
        ee.options = listOf(
                CategoryItem("0", controller.getString(R.string.agreement_lease_no)),
                CategoryItem("1", controller.getString(R.string.agreement_lease_yes)))
        ee.isEditable = true
        ee.valueChangeListeners.add { s, element ->  onLeaseSubdividedKitchenChanged(controller, s, element) }
    }

    private fun configureSecondTermButton(controller: AgreementInfoViewController, formbuilder: FormBuilder, custStepper: FormButtonElement) {
        val ee = custStepper
        ee.value = controller.getString(R.string.agreement_second_term_rent_default)
        ee.setBackgroundColor(ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green))
        ee.setTextColor(ContextCompat.getColor(controller.requireContext(), R.color.color_white))
        ee.isEditable = true
        // Starts disabled, so showSecondTermRentPrice cannot fire until the button is enabled.
        ee.isEnabled = false
        ee.valueChangeListeners.add { s, element ->  showSecondTermRentPrice(formbuilder, controller, s, element) }
    }

    // Builds the form on the recycler view and registers every custom element binder
    @SuppressLint("ClickableViewAccessibility")
    private fun setupForms() {
        // A no-op listener; value changes are handled by the listeners added to individual
        // elements.
        val delegate = object : OnFormElementValueChangedListener {
            override fun onValueChanged(formElement: BaseFormElement<*>) {}
        }
        // Captured so the builder lambda hands this fragment to buildForm.
        val self = this

        // formBuilder has to be assigned before the binders below are built, because each binder
        // receives it; reading the lateinit earlier would throw.
        formBuilder = FormBuilderFactory.createFormBuilder(rv_property_agreement_info, delegate, true) { fb ->
            buildForm(self, fb)
        }
        // requireContext() throws when the fragment is not attached, so setupForms must run only
        // while it is attached.
        formBuilder.addBinder(BasicFormSection(formBuilder, null).getBinder())
        formBuilder.addBinder(FormCustomSegmentBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(FormActiveLabelBinder(requireContext(), formBuilder, parentFragmentManager, null).rendererAdapter)
        formBuilder.addBinder(CategoryFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(FormNumberedHeaderBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(BrandFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(AutoCompleteFormElement(requireContext(), formBuilder, null).rendererAdapter)
        formBuilder.addBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(FormSectionLoader(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(AreaFormSection(requireContext(), formBuilder, null).binder)
        formBuilder.addBinder(PhoneFormElement(requireContext(), formBuilder, null).rendererAdapter)
        formBuilder.addBinder(SpinnerFormElement(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).renderer)
        formBuilder.addBinder(CheckBoxFormElement(requireContext(), formBuilder, null).adapter)
        formBuilder.addBinder(DialogPickerElement(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(FilterPickerElement(requireContext(), formBuilder, null).adapter)
        formBuilder.addBinder(BlockFormBuilder(requireContext(), formBuilder, null).build())
    }
}
