package com.torsavio.hse28_2.propertyagreement.controller

import app.swipe.ActionRunner
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import formbuilder.FormBuilder
import app.forms.LoadFormResult
import app.forms.PicFormItem
import hk.com.squarefoot.app.R
import loading.LoadingDialog
import reporting.ErrorReporter

/**
 * Fragment that configures the lease agreement info form and acts as delegate for the picker,
 * photo picker, agreement models and auto-text popup.
 */
class AgreementInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate, AgreementFormDataModelDelegate, AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate {
    private var currentStep: Int = 0
    private var leaseUnitType: String? = null
    private var action: AgreementFormDataModel.ACTION? = null
    private var estateId: String? = null
    private var agreementUuid: String? = null
    private lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView
    private var titleTextView: TextView? = null
    private var subtitleTextView: TextView? = null
    private var loadingLayout: RelativeLayout? = null
    private var agreementInfo: LoadFormResult? = null
    private var contentView: View? = null
    private var loadingDialog: LoadingDialog? = null
    private var formJson: String? = null
    private var photoItems: List<PicFormItem>? = null
    private var imageNames: Map<Uri, String>? = null
    private var cpiReferenceUrl: String? = null
    private var resultMessage: String? = null
    private var isEditMode: Boolean = false
    private var activeFormItemId: Int? = null
    private var suppressValidation: Boolean = false
    private var isRentIncreaseLimitChanged: Boolean = false
    private var hasUnsavedChanges: Boolean = false
    private val logTag: String
    private val formInfoModel: Lazy<*>
    private val agreementModelLazy: Lazy<*>
    private val photoPickerDataModelLazy: Lazy<PhotoPicker_DataModel>
    private val autoTextPopupLazy: Lazy<*>
    private val leaseTermOptionsLazy: Lazy<*>
    private val photoRequestCode: Int
    private val rentCollectMethodOptionsLazy: Lazy<*>
    private val rentIncreaseLimitOptionsLazy: Lazy<*>
    private val securityBondMonthOptionsLazy: Lazy<*>

    private fun setupSecondAssessmentNo(element: FormCustomEditTextElement) {
        element.z0(getString(R.string.agreement_lease_second_assessment_no))
        element.i0(Gravity.END)
        element.e0(true)
        element.Z(false)
        element.G0(false)
        element.w0(20)
        element.n0(getString(R.string.form_please_enter))
        element.x0(1)
        element.setAutoFormat(true)
        element.setType(FormCustomEditTextElement.TYPE.MessageFormat)
        element.setSeparator("-")
        // Positions at which the separator is inserted while typing
        element.setSeparatorPositions(listOf(3, 8, 12, 13))
        element.q0(6)
        element.valueObservers.add { value, formElement ->
            onSecondAssessmentNoChanged(element, value, formElement)
        }
    }

    private fun setupUtilityFeeLabel(label: SpannableFormElement) {
        label.B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        label.e0(true)
        label.S0(false)
        label.z0(getString(R.string.agreement_lease_utility_fee))
        label.valueObservers.add { value, formElement ->
            onUtilityFeeLabelChanged(value, formElement)
        }
    }

    private fun setupRentIncreaseLimitDropDown(dropDown: DropDownFormElement) {
        dropDown.z0(getString(R.string.agreement_lease_rent_increase_limit))
        dropDown.e0(true)
        dropDown.setOptions(formItems())
        dropDown.W0(true)
        dropDown.y0(true)
        dropDown.valueObservers.add { value, formElement ->
            onRentIncreaseLimitChanged(dropDown, value, formElement)
        }
    }

    /**
     * With "0" months the security bond amount is entered by hand; otherwise it is
     * calculated as monthly rent times the selected number of months.
     */
    private fun updateSecurityBondAmount(securityBondAmount: String? = null) {
        val months = (formBuilder.getFormElement(FormTag.securityBondAmountMonth.ordinal) as DropDownFormElement).S()
        // This compares the dropdown text with the string "0", not a number, so "0.0" or " 0"
        // takes the calculated path.
        if (months == "0") {
            val bondAmount =
                formBuilder.getFormElement(FormTag.securityBondAmount.ordinal) as FormCustomEditTextElement
            bondAmount.j0(true)
            // A call without an argument passes null, which writes an empty string, so any earlier
            // hand-entered amount is cleared.
            bondAmount.E0(securityBondAmount ?: "")
            bondAmount.F0(requireContext().getColor(R.color.color_black))
            return
        }
        val rentAmount = AppUtils.stringToIntOrNull(
            (formBuilder.getFormElement(FormTag.rentAmountPerMonth.ordinal) as FormCustomEditTextElement).S()
        )
        val monthCount = AppUtils.stringToDoubleOrNull(months)
        // If either the rent or the month count fails to parse, the bond field keeps whatever it
        // held before; it is neither cleared nor recalculated.
        if (rentAmount != null && monthCount != null) {
            val bondAmount =
                formBuilder.getFormElement(FormTag.securityBondAmount.ordinal) as FormCustomEditTextElement
            bondAmount.j0(false)
            bondAmount.F0(requireContext().getColor(R.color.color_default_text))
            // The product is an Int times a Double, so the text is always a decimal: rent "12000"
            // with months "2" gives "24000.0", and months "1.5" gives "18000.0".
            bondAmount.E0((rentAmount * monthCount).toString())
        }
    }

    private fun markPhotoAsExisting(photoPicker: ImagePickerFormElement, uri: Uri, index: Int) {
        // This replaces any name already stored for this uri with the "EXIST" marker.
        photoPicker.imageNames[uri] = "EXIST"
    }

    private fun onSecondAssessmentNoChanged(
        element: FormCustomEditTextElement,
        value: String?,
        formElement: BaseFormElement<*>
    ) {
        // Null or empty input gives X0(false).
        element.X0((value?.length ?: 0) > 0)
        if (!element.S0()) {
            // When value is null, toString() yields the text "null", and that is what gets logged
            // and checked.
            Log.i(logTag, "isAgreementNo: " + AppUtils.isAgreementNo(value.toString()))
            validateElement(formElement)
        }
    }

    private fun onUtilityFeeLabelChanged(value: String?, formElement: BaseFormElement<*>) {
        Log.i(logTag, "rentCollect_Method_reminder: $value")
    }

    private fun onRentIncreaseLimitChanged(
        dropDown: DropDownFormElement,
        value: String?,
        formElement: BaseFormElement<*>
    ) {
        Log.i(logTag, "rentIncreaseCasePeriodicLeaseMaxAmountMethodDropDown: $value")
        // The flag is set on every change, even when U() is false and nothing is updated or
        // validated.
        isRentIncreaseLimitChanged = true
        if (dropDown.U()) {
            // A null selection is passed on as an empty string.
            updateRentIncreaseMaxAmountMethod(value ?: "")
            validateElement(formElement)
        }
    }

    private fun setupSecondRentalPricePercentageAdjustLabel(label: SpannableFormElement) {
        label.z0(getString(R.string.agreement_lease_second_rental_price_percentage_adjust))
        label.B0(ContextCompat.getColor(requireContext(), R.color.color_black))
        label.e0(true)
        label.S0(false)
        label.G0(false)
        label.V0(1)
        label.valueObservers.add { value, formElement ->
            onSecondRentalPricePercentageAdjustChanged(value, formElement)
        }
    }

    private fun setupRentCollectMethodDropDown(dropDown: DropDownFormElement) {
        dropDown.z0(getString(R.string.agreement_lease_rent_collect_method))
        dropDown.e0(true)
        dropDown.W0(true)
        dropDown.y0(true)
        dropDown.valueObservers.add { value, formElement ->
            onRentCollectMethodChanged(value, formElement)
        }
    }

    private fun setupRentIncreaseLimitPercentage(element: FormCustomEditTextElement) {
        element.i0(Gravity.END)
        element.z0(getString(R.string.agreement_lease_rent_increase_limit_percentage_title))
        element.f0(true)
        element.e0(true)
        element.Z(false)
        element.setType(FormCustomEditTextElement.TYPE.Percentage)
        element.setSuffix("%")
        element.G0(false)
        element.w0(3)
        element.x0(1)
        element.setClearable(true)
        element.s0(2)
        element.q0(6)
        element.valueObservers.add { value, formElement ->
            onRentIncreaseLimitPercentageChanged(element, value, formElement)
        }
    }

    // Matches the key/value entry that marks the first tenancy term
    private fun isFirstTermsTenancyEntry(entry: Pair<*, *>): Boolean {
        return entry.first == "isFirstTermsTenancy"
    }

    private fun markPickedPhotoAsExisting(photoPicker: ImagePickerFormElement, uri: Uri, index: Int) {
        // This replaces any name already stored for this uri with the "EXIST" marker.
        photoPicker.imageNames[uri] = "EXIST"
    }

    private fun onSecondRentalPricePercentageAdjustChanged(value: String?, formElement: BaseFormElement<*>) {
        Log.i(logTag, "rentCollect_Method_reminder: $value")
    }

    private fun onRentCollectMethodChanged(value: String?, formElement: BaseFormElement<*>) {
        Log.i(logTag, "rentCollect_Method: $value")
        // A null value skips the field update, but validation still runs unless suppressValidation
        // is set.
        if (value != null) {
            updateRentCollectFields(value)
        }
        if (!suppressValidation) {
            validateElement(formElement)
        }
    }

    private fun onRentIncreaseLimitPercentageChanged(
        element: FormCustomEditTextElement,
        value: String?,
        formElement: BaseFormElement<*>
    ) {
        Log.i(logTag, "separatedMetered_unity_deposit: $value")
        // X0 gets true only when the text is non-empty and p() also holds; null counts as empty.
        element.X0((value?.length ?: 0) > 0 && element.p())
        if (!suppressValidation) {
            validateElement(formElement)
        }
    }

    private fun setupLeaseTermHeader(header: FormHeaderElement) {
        header.z0(getString(R.string.agreement_lease_term))
        header.e0(false)
    }

    private fun setupRentCollectBankCardPhotoPicker(photoPicker: ImagePickerFormElement) {
        photoPicker.e0(false)
        photoPicker.Z(false)
        photoPicker.setMultiSelect(true)
        photoPicker.setAllowAdd(false)
        photoPicker.G0(false)
        photoPicker.setAllowDelete(false)
        photoPicker.setUploadKey(photoPickerKey())
        // Falls back to 1 when agreementInfo, its bank card pic form, or maxPic is null.
        photoPicker.setMaxCount(agreementInfo?.rentCollectBankCardPicForm?.maxPic ?: 1)
        photoPicker.setSpanCount(4)
        photoPicker.valueObservers.add { value, formElement ->
            onRentCollectBankCardPhotoPickerClicked(photoPicker, value, formElement)
        }
    }

    private fun setupCpiReferenceButton(button: FormButtonElement) {
        button.E0(getString(R.string.agreement_lease_rent_increase_limit_follow_cpi_ref))
        button.F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_white))
        button.e0(true)
        button.G0(false)
        button.valueObservers.add { value, formElement ->
            onCpiReferenceClicked(value, formElement)
        }
    }

    // Matches the key/value entry that marks the second tenancy term
    private fun isSecondTermsTenancyEntry(entry: Pair<*, *>): Boolean {
        return entry.first == "isSecondTermsTenancy"
    }

    // Runs the save callback only while this controller is still at its expected back stack level
    private fun runSaveCallbackIfCurrent() {
        // The isAdded check comes first because parentFragmentManager throws IllegalStateException
        // once the fragment is detached. The save callback is skipped, not deferred, when either
        // test fails.
        if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
            ActionRunner().run(createSaveCallback())
        }
    }

    private fun setupLeaseAgreementTermSegmented(builder: FormBuilder, segmented: RadioButtonField) {
        segmented.i0(Gravity.END)
        segmented.f0(false)
        segmented.e0(true)
        segmented.setOptions(
            if (leaseUnitType.equals("WHOLE_FLAT", ignoreCase = false)) leaseRoomItems()
            else separatedUtilityItems()
        )
        segmented.valueObservers.add { value, formElement ->
            onLeaseAgreementTermChanged(builder, value, formElement)
        }
    }

    private fun onRentCollectBankCardPhotoPickerClicked(
        photoPicker: ImagePickerFormElement,
        value: String?,
        formElement: BaseFormElement<*>
    ) {
        val picker = PickerFragment()
        picker.setDelegate(this)
        picker.setShowCamera(false)
        picker.setMaxCount(photoPicker.maxCount)
        val selectedImages = photoPicker.selectedImagesProvider?.invoke()
        // This assumes selectedImagesProvider is set and returns a list; a null here throws before
        // the picker is added.
        picker.setSelectedImages(selectedImages!!)
        photoPicker.onOpenPicker?.invoke()
        // The id is recorded before the picker fragment is added.
        activeFormItemId = formElement.H()
        AppUtils.addFragment(R.id.agreement_info_fragment_container, picker, parentFragmentManager)
    }

    private fun onCpiReferenceClicked(value: String?, formElement: BaseFormElement<*>) {
        try {
            val url = cpiReferenceUrl
            if (url != null) {
                // A null URL does nothing. If no activity can handle the URL, the exception is
                // only recorded and the user gets no message.
                startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
            }
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.getInstance().recordException(e)
        }
    }

    private fun createPhotoPickerModel(): PhotoPicker_DataModel = PhotoPicker_DataModel(requireContext())

    private fun onLeaseAgreementTermChanged(builder: FormBuilder, value: String?, formElement: BaseFormElement<*>) {
        Log.i(logTag, "leaseAgreementTerm: $value")
        // The keyboard is hidden before fields are shown or hidden, so an open text field does not
        // stay focused across the term change.
        AppUtils.hideKeyboard(this)
        if (value == "PERIODIC_TENANCY") {
            // Each reminder is rewritten only when agreementInfo supplies text for it. Otherwise
            // the label keeps its earlier text and G0 state.
            agreementInfo?.periodicTenancyReminder?.let { reminder ->
                val label =
                    builder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder.ordinal) as SpannableFormElement
                label.G0(true)
                label.z0(reminder)
            }
            agreementInfo?.periodicTenancySecondReminder?.let { reminder ->
                val label =
                    builder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder2.ordinal) as SpannableFormElement
                label.G0(true)
                label.z0(reminder)
            }
            val rentIncreaseCasePeriodicLeaseMaxAmountMethod = FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod
            (builder.getFormElement(rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as DropDownFormElement).G0(true)
            // This re-runs the same update that a change in the max-amount dropdown triggers,
            // using its current S(), so switching to periodic reapplies the existing selection.
            updateRentIncreaseMaxAmountMethod(
                (builder.getFormElement(rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as DropDownFormElement).S()
            )
        } else if (value == "FIXED_TERM_LEASE") {
            agreementInfo?.fixedTermLeaseReminder?.let { reminder ->
                val label =
                    builder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder.ordinal) as SpannableFormElement
                label.G0(true)
                label.z0(reminder)
            }
            agreementInfo?.fixedTermLeaseSecondReminder?.let { reminder ->
                val label =
                    builder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder2.ordinal) as SpannableFormElement
                label.G0(true)
                label.z0(reminder)
            }
            (builder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as DropDownFormElement)
                .G0(false)
            (builder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement)
                .G0(false)
        } else {
            (builder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder.ordinal) as SpannableFormElement)
                .G0(false)
        }
    }

    private fun setupRentCollectBankName(element: FormCustomEditTextElement) {
        element.z0(requireContext().getString(R.string.agreement_lease_rent_collect_bank_name))
        element.n0("(" + getString(R.string.form_please_enter) + ")")
        element.i0(Gravity.START)
        element.e0(false)
        element.G0(false)
        element.setClearable(true)
        element.x0(1)
        element.s0(1)
        element.q0(6)
        element.valueObservers.add { value, formElement ->
            onRentCollectBankNameChanged(element, value, formElement)
        }
    }
}
