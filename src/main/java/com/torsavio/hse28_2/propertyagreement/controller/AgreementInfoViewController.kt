package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomLabelElement
import com.torsavio.hse28_2.basic.model.FormCustomPickerDropDownElement
import com.torsavio.hse28_2.basic.model.FormCustomSegmentedElement
import com.torsavio.hse28_2.basic.model.FormCustomSwitchElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import estate2.Estate
import formbuilder.FormBuilder
import app.forms.LoadFormResult
import app.forms.PicFormItem
import hk.com.squarefoot.app.R

class AgreementInfoViewController : ErrorHandlingFragment(),
    AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {

    val logTag = "AgreementInfoVC"

    var hasPendingSave: Boolean = false

    var bedType: String? = null
    var firstRentalPrice: Int = 0
    var leaseType: String? = null
    var habitableArea: String? = null
    var editable: Boolean = false
    var delegate: AgreementInfoViewControllerDelegate? = null
    var action: AgreementFormDataModel.ACTION? = null
    var agreementId: String? = null
    var agreementId2: String? = null
    var estateLatLng: LatLng? = null
    lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView
    var headerText: TextView? = null
    var titleView: TextView? = null
    var containerLayout: RelativeLayout? = null
    var footerTextView: TextView? = null

    var agreementInfo: LoadFormResult? = null

    var rootView: View? = null

    var selectedEstate: Estate? = null

    var filterItems: List<FilterItem>? = null

    var hasUnsavedChanges = false

    var estateList: List<Estate>? = null

    var errorMessage: String? = null

    var errorTitle: String? = null

    var agreementFormInfo: List<Pair<String, String>>? = null

    var keyPicFormItems: List<PicFormItem>? = null

    var photoItems: List<PicFormItem>? = null

    var firstTermsTenancy: Boolean = false

    var secondTermsTenancy: Boolean = false

    var showAssessmentSection: Boolean = false

    var keyPicIds: Map<Uri, Int>? = null

    var keyPicNames: Map<Uri, String>? = null

    var bankCardPicIds: Map<Uri, Int>? = null

    var bankCardPicNames: Map<Uri, String>? = null

    var formRemark: String? = null

    var securityMaxBondNotes: String? = null

    val requestCode = 500

    var justRestoredFromBackup: Boolean = false

    var activeFormItemId: Int? = null

    /**
     * Flag to suppress validation when programmatically updating dropdown values.
     */
    var suppressValidation = false

    var isFormSubmitted = false

    var isSubmitting = false

    var cpiPercent: String = "10"

    private val sharedViewModel: SharedViewModel by activityViewModels()

    /**
     * Each list is built on first access, not when the object is constructed.
     * buildRentIncreaseOptions calls getString, which needs the fragment to be attached to a
     * context.
     */
    val depositItems by lazy { buildRentIncreaseOptions() }
    val leaseTypeOptions by lazy { buildLeaseTypeOptions() }
    val depositLazy by lazy { createEstateModeOptions() }
    val leaseRoomItems by lazy { buildTermOptions() }
    val bankOptions by lazy { buildPeriodicTermOptions() }

    private val formInfoModel by lazy { createFormInfoModel() }

    private val agreementModelLazy by lazy { createAgreementModel() }

    private val secondaryFormInfoModel by lazy { createSecondaryFormInfoModel() }

    private val agreementFormModel by lazy { createAgreementFormModel() }

    private val photoPickerModel by lazy { createPhotoPickerModel() }

    val formData = mutableListOf<Pair<String, String>>()

    var photoUriToName = mutableMapOf<Uri, Int>()

    private val storeData by lazy { createStoreData() }

    var pendingFormItems: List<CategoryItem2> = mutableListOf()

    var segmentItems: List<SelectableItem> = mutableListOf()

    private val gson by lazy { createGson() }

    private val prettyGson by lazy { createPrettyGson() }

    val gridSpanCount: Int = 4

    private val dataModelLazy by lazy { createAutoTextPopup() }

    /**
     * The first call creates the popup controller. Later calls return that same instance.
     */
    private fun getFilterDelegate(): AutoTextPopupController {
        return dataModelLazy
    }

    private val agreementDataModel by lazy { getBankCardAddText() }

    /**
     * This returns a lambda, so onCloseAction runs each time the lambda is invoked, not when it is
     * fetched.
     */
    private fun closeAction(): () -> Unit {
        return { onCloseAction() }
    }

    private fun getE6Callback(): (() -> Unit) {
        return { onE6Callback() }
    }

    fun buildRentIncreaseOptions(): List<CategoryItem> {
        // The first argument of each CategoryItem ("na", "PERCENTAGE", "CPI") is the key that gets
        // stored. Only the second argument, the label, is localized.
        return listOf(
            CategoryItem("na", getString(R.string.form_na)),
            CategoryItem("PERCENTAGE", getString(R.string.agreement_lease_rent_increase_limit_percentage)),
            CategoryItem("CPI", getString(R.string.agreement_lease_rent_increase_limit_follow_cpi))
        )
    }

    fun setupRoomTypeHeader(header: FormHeaderElement) {
        // The header reads as a room type only when leaseType is exactly "SUB_DIVIDED". Any other
        // value, including null, gives the bed-type title.
        header.title = if (leaseType == "SUB_DIVIDED") {
            getString(R.string.agreement_lease_room_type_tite)
        } else {
            getString(R.string.agreement_lease_bed_type_tite)
        }
        header.e0(false)
        // Visibility depends on isSectionApplicable("SUB_DIVIDEDBED"), not on leaseType alone. The
        // room-type picker uses the same check, so the header and the picker show and hide
        // together.
        header.visible = isSectionApplicable("SUB_DIVIDEDBED")
    }

    fun setupSecurityBondHeader(header: FormHeaderElement) {
        header.title = getString(R.string.agreement_security_bond)
        header.e0(false)
    }

    fun setupAddressInputTypeSegmented(builder: FormBuilder, segmented: FormCustomSegmentedElement) {
        // 8388613 is Gravity.END
        segmented.i0(8388613)
        segmented.f0(false)
        segmented.e0(true)
        segmented.Q0(getAddressInputTypeOptions())
        segmented.valueObservers.add { value, element -> onAddressInputTypeChanged(builder, value, element) }
    }

    /**
     * Shows only the form fields that belong to the selected rent collection method.
     */
    private fun updateRentCollectMethod(value: String) {
        (formBuilder.getFormElement(FormTag.rentCollect_Method_reminder.ordinal) as FormCustomLabelElement).visible = false
        (formBuilder.getFormElement(FormTag.rentCollect_MethodOther.ordinal) as FormCustomEditTextElement).visible = false
        (formBuilder.getFormElement(FormTag.rentCollect_BankCardPicForm.ordinal) as ImagePickerFormElement).visible = false
        (formBuilder.getFormElement(FormTag.rentCollect_BankName.ordinal) as FormCustomEditTextElement).visible = false
        (formBuilder.getFormElement(FormTag.rentCollect_BankAccountName.ordinal) as FormCustomEditTextElement).visible = false
        (formBuilder.getFormElement(FormTag.rentCollect_BankAccountNo.ordinal) as FormCustomEditTextElement).visible = false
        // All six rent-collection fields are hidden first, so switching methods never leaves the
        // previous method's fields showing. A value outside the listed cases leaves every one of
        // them hidden.
        when (value) {
            "OTHERS" -> {
                (formBuilder.getFormElement(FormTag.rentCollect_MethodOther.ordinal) as FormCustomEditTextElement).visible = true
            }
            "BANKDEPOSIT" -> {
                (formBuilder.getFormElement(FormTag.rentCollect_BankCardPicForm.ordinal) as ImagePickerFormElement).visible = true
                val bankName = formBuilder.getFormElement(FormTag.rentCollect_BankName.ordinal) as FormCustomEditTextElement
                bankName.visible = true
                // Bank deposit makes the bank name, account name and account number mandatory. The
                // reset above only hides fields, so the mandatory flag is changed only here and in
                // the CHEQUE branch.
                bankName.setMandatory(true)
                val accountName = formBuilder.getFormElement(FormTag.rentCollect_BankAccountName.ordinal) as FormCustomEditTextElement
                accountName.visible = true
                accountName.setMandatory(true)
                val accountNo = formBuilder.getFormElement(FormTag.rentCollect_BankAccountNo.ordinal) as FormCustomEditTextElement
                accountNo.visible = true
                accountNo.setMandatory(true)
            }
            "CASH" -> {
                // Cash needs no extra fields.
            }
            "HSE28_COLLECT_RENT_SERVICE" -> {
                (formBuilder.getFormElement(FormTag.rentCollect_Method_reminder.ordinal) as FormCustomLabelElement).visible = true
            }
            "CHEQUE" -> {
                (formBuilder.getFormElement(FormTag.rentCollect_BankCardPicForm.ordinal) as ImagePickerFormElement).visible = true
                val bankName = formBuilder.getFormElement(FormTag.rentCollect_BankName.ordinal) as FormCustomEditTextElement
                bankName.visible = true
                // Cheque shows the same bank fields as a bank deposit, but as optional.
                bankName.setMandatory(false)
                val accountName = formBuilder.getFormElement(FormTag.rentCollect_BankAccountName.ordinal) as FormCustomEditTextElement
                accountName.visible = true
                accountName.setMandatory(false)
                val accountNo = formBuilder.getFormElement(FormTag.rentCollect_BankAccountNo.ordinal) as FormCustomEditTextElement
                accountNo.visible = true
                accountNo.setMandatory(false)
            }
        }
    }

    fun setupRoomTypePicker(picker: FormCustomPickerDropDownElement) {
        picker.title = getString(R.string.agreement_lease_room_type_type)
        picker.visible = isSectionApplicable("SUB_DIVIDEDBED")
        picker.e0(false)
        picker.W0(true)
        picker.y0(true)
        // Observers are appended, not replaced. Running this setup twice on the same element makes
        // onRoomTypeChanged fire twice for each change.
        picker.valueObservers.add { value, element -> onRoomTypeChanged(value, element) }
    }

    fun setupSecurityBondNotesLabel(label: FormCustomLabelElement) {
        // requireContext throws if the fragment is not attached. This setup must run while the
        // fragment has a context.
        label.B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        label.e0(false)
        label.S0(false)
        // The label starts hidden. Other code has to set visible before it shows.
        label.visible = false
        label.valueObservers.add { value, element -> onSecurityBondNotesChanged(value, element) }
    }

    fun onAddressInputTypeChanged(builder: FormBuilder, value: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "AdEstateInputType: $value")
        // The keyboard is hidden before fields are cleared and shown or hidden, so it does not
        // stay open over a field that may disappear.
        hideKeyboardForFragment(this)
        // Only "auto" and "manual" change the form. Null or any other value leaves the address
        // fields as they are.
        if (value == "auto") {
            (builder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressEng.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).visible = true
            // The street title is set again here because the "manual" branch renames this field to
            // the contact address.
            setAddressFieldsHidden(true)
            (builder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).title =
                getString(R.string.property_list_street) + " (" + getString(R.string.property_list_chi) + ")"
        } else if (value == "manual") {
            // In manual mode the category field is hidden and the Chinese address field is reused
            // as the free-text contact address.
            setAddressFieldsHidden(true)
            (builder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressEng.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).visible = false
            (builder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).visible = true
            (builder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).title =
                getString(R.string.agreement_contact_address)
        }
    }

    /**
     * This only empties the address values. Visibility and titles stay as they are.
     */
    private fun clearAddressFields() {
        (formBuilder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).clear()
        (formBuilder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).clear()
        (formBuilder.getFormElement(FormTag.addressEng.ordinal) as FormCustomEditTextElement).clear()
        (formBuilder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).clear()
    }

    fun onRoomTypeChanged(value: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "leaseRoomTypeType: $value")
        // Dropdown values set by code would otherwise trigger validation while the form is still
        // being filled in. In that case suppressValidation is true and validation is skipped.
        if (!suppressValidation) {
            validateFormElement(element)
        }
    }

    fun onSecurityBondNotesChanged(value: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "securityMaxBondNotes: $value")
    }

    fun setupWifiSwitch(builder: FormBuilder, switch: FormCustomSwitchElement) {
        switch.title = getString(R.string.agreement_lease_other_desc_wifi)
        switch.L0("on")
        switch.K0("off")
        switch.E0("off")
        switch.e0(true)
        switch.x0(1)
        // The observer captures builder, so a change to the switch acts on the form it was set up
        // with, not on whatever formBuilder holds later.
        switch.valueObservers.add { value, element -> onWifiChanged(builder, value, element) }
    }

    fun setupHintLabel(label: FormCustomLabelElement) {
        label.B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        label.e0(false)
        label.S0(false)
        label.visible = false
        label.valueObservers.add { value, element -> onHintLabelChanged(value, element) }
    }

    fun setupSecurityBondPicker(builder: FormBuilder, picker: FormCustomPickerDropDownElement) {
        picker.title = getString(R.string.agreement_lease_security_bond)
        picker.e0(false)
        picker.W0(true)
        picker.y0(true)
        // The observer captures builder, so onSecurityBondChanged works on the form passed in
        // here.
        picker.valueObservers.add { value, element -> onSecurityBondChanged(builder, value, element) }
    }

}
