package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.forms.LoadFormResult
import app.forms.PicFormItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomSwitchElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.FormMultiEditTextElement
import com.torsavio.hse28_2.basic.model.FormMultiPickerDropDownElement
import com.torsavio.hse28_2.basic.model.FormPickUpPhotoElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import estate2.Estate
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

class AgreementInfoViewController : BaseViewController(), AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate, AgreementFormDataModelDelegate {

    private val logTag = AgreementInfoViewController::class.java.simpleName

    lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView
    private var titleView: TextView? = null
    var loadFormResult: LoadFormResult? = null

    var selectedEstate: Estate? = null
    private var draftId: String? = null

    var photoItems: List<PicFormItem>? = null

    var keyPicIds: Map<Uri, Int>? = null
    var keyPicNames: Map<Uri, String>? = null

    var securityMaxBondNotes: String? = null
    var activeFormItemId: Int? = null

    /**
     * Read by onElectricitySwitchChanged to skip the reading field update. It is set through
     * updateSuppressValidation.
     */
    var suppressValidation = false
    var hasUnsavedChanges = false
    var isSubmitting = false

    var draftInstanceId: Int = 0
    var agreementId: String? = null

    private val pickerSessionIdLazy: Lazy<String>
    private val agreementDataModelLazy: Lazy<AgreementFormDataModel>

    // Longest text accepted for the "other" rent collection method
    private val otherMethodMaxLength: Int

    // Upper limit for the second term add/sub percentage
    var secondTermMaxPercentage: String

    private val categoryItemsLazy: Lazy<List<CategoryItem>>
    private val subCategoryItemsLazy: Lazy<List<CategoryItem>>
    private val optionListLazy: Lazy<*>
    private val choiceListLazy: Lazy<*>

    /**
     * The first call builds the list through the lazy initialiser, and later calls return that
     * same list.
     */
    private fun categoryItems(): List<CategoryItem> {
        return categoryItemsLazy.value
    }

    private fun subCategoryItems(): List<CategoryItem> {
        return subCategoryItemsLazy.value
    }

    /**
     * Sets or clears the error of [element] by its tag; returns the element's index when it has an error.
     */
    private fun validateElement(element: a_2<*>): Int? {
        // Branches match on the tag's integer against FormTag ordinals, so element tags must be
        // assigned from the same ordinals, and reordering FormTag changes which branch a tag
        // reaches. In a `when`, only the first branch matching a value runs.
        when (element.H()) {
            // Required fields
            FormTag.addressFloor.ordinal,
            FormTag.addressUnit.ordinal,
            FormTag.addressChi.ordinal,
            FormTag.addressEng.ordinal,
            FormTag.leaseAgreementTerm.ordinal,
            FormTag.leaseStartDate.ordinal,
            FormTag.leaseDurationMonths.ordinal,
            FormTag.rentAmountPerMonth.ordinal,
            FormTag.rentCollect_Method.ordinal,
            FormTag.securityBondAmountMonth.ordinal,
            FormTag.commissionFeeForLandlordAmount.ordinal,
            FormTag.commissionFeeForTenantBuyerAmount.ordinal,
            FormTag.rentCollect_BankName.ordinal,
            FormTag.rentCollect_BankAccountName.ordinal,
            FormTag.rentCollect_BankAccountNo.ordinal,
            FormTag.separatedMetered_elec_current_reading.ordinal,
            FormTag.separatedMetered_water_current_reading.ordinal,
            FormTag.separatedMetered_gas_current_reading.ordinal,
            FormTag.leaseRoomTypeType.ordinal,
            FormTag.leaseSubdividedRoomHaswindow.ordinal,
            FormTag.leaseSubdividedRoomHasToilet.ordinal,
            FormTag.leaseSubdividedRoomHaskitchen.ordinal,
            FormTag.second_term_rent_price.ordinal -> {
                // Blank or whitespace-only text gets form_required, and anything else gets null.
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                } else {
                    element.k0(null)
                }
            }
            FormTag.securityBondAmount.ordinal -> {
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                } else {
                    try {
                        // The rent is read from the rentAmountPerMonth element each time, so the
                        // cap follows the rent as currently entered.
                        val rentPerMonth = AppUtils.parseInt(
                            (formBuilder.getFormElement(FormTag.rentAmountPerMonth.ordinal) as FormCustomEditTextElement).S()
                        )
                        // securityBondMaxMonths is optional. When it is absent or does not parse,
                        // maxMonths is null.
                        val maxMonths = loadFormResult?.securityBondMaxMonths?.let { AppUtils.parseInt(it) }
                        val bondAmount = AppUtils.parseDouble(element.S().trim())?.let { AppUtils.toInt(it) }
                        // With no securityBondMaxMonths loaded, a non-empty bond makes no call on
                        // the element at all, so whatever it held before stays.
                        if (maxMonths != null) {
                            // The cap is monthly rent times the allowed months, e.g. rent 10000
                            // with 3 months gives 30000, so a bond of 35000 gets
                            // form_invalid_smaller with "30000". If the rent cannot be parsed, the
                            // cap is 0, so any positive bond is over it.
                            val maxBond = if (rentPerMonth != null) rentPerMonth * maxMonths else 0
                            // A bond that does not parse counts as 0 and passes against any cap of
                            // 0 or more.
                            if (maxBond < (bondAmount ?: 0)) {
                                element.k0(resources.getString(R.string.form_invalid_smaller, maxBond.toString()))
                            } else {
                                element.k0(null)
                            }
                        }
                    } catch (e: Exception) {
                        element.k0(getString(R.string.form_required))
                    }
                }
            }
            FormTag.second_term_add_sub_percentage.ordinal -> {
                val percentage = AppUtils.parseDouble(element.S())
                // secondTermMaxPercentage is parsed on every check, so changing it takes effect on
                // the next validation.
                val maxPercentage = AppUtils.parseDouble(secondTermMaxPercentage)
                // If either the entered value or secondTermMaxPercentage does not parse, the
                // element is left untouched. With a maximum of "20", entering 25 gives
                // form_capped_at with "20%".
                if (maxPercentage != null && percentage != null) {
                    if (percentage > maxPercentage) {
                        element.k0(getString(R.string.form_capped_at, "$secondTermMaxPercentage%"))
                    } else {
                        element.k0(null)
                    }
                }
            }
            FormTag.lease_assessment_no.ordinal -> {
                // The field is optional: blank text makes no call on the element, and only
                // non-blank text is checked for format.
                if (element.S().trim().isNotEmpty()) {
                    if (AppUtils.isValidAssessmentNo(element.S())) {
                        element.k0(null)
                    } else {
                        element.k0(
                            getString(
                                R.string.form_invalid,
                                getString(R.string.agreement_lease_second_assessment_no)
                            )
                        )
                    }
                }
            }
            FormTag.second_term_add_sub_percentage.ordinal -> {
                val percentage = AppUtils.parseDouble(element.S())
                val maxPercentage = AppUtils.parseDouble(secondTermMaxPercentage)
                if (maxPercentage != null && percentage != null) {
                    if (percentage > maxPercentage) {
                        element.k0(getString(R.string.form_capped_at, secondTermMaxPercentage))
                    } else {
                        element.k0(null)
                    }
                }
            }
            FormTag.previous_ar2_form_number.ordinal -> {
                if (element.S().trim().isNotEmpty()) {
                    // `matches` needs the whole text to be two alphanumeric runs joined by one
                    // hyphen, e.g. "AB12-345" passes and "AB12345" fails. Unlike the emptiness
                    // check, the text is not trimmed, so surrounding spaces fail.
                    if (Regex("[a-zA-Z0-9]+-[a-zA-Z0-9]+", setOf(RegexOption.IGNORE_CASE)).matches(element.S())) {
                        element.k0(null)
                    } else {
                        element.k0(
                            getString(
                                R.string.form_invalid,
                                getString(R.string.agreement_lease_second_assessment_no)
                            )
                        )
                    }
                }
            }
            FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal -> {
                val percent = AppUtils.parseInt(element.S())
                val maxPercent = loadFormResult?.rentIncreaseMaxPercent
                if (maxPercent != null) {
                    val maxValue = maxPercent.toInt()
                    // The over-limit check comes before the emptiness check, and an unparsable
                    // percent counts as 0. A limit of 0 or less means no cap, e.g. limit 10
                    // rejects 12 with "10", but limit 0 accepts 12. With no limit loaded, nothing
                    // is checked, not even emptiness.
                    if ((percent ?: 0) > maxValue && maxValue > 0) {
                        element.k0(getString(R.string.form_invalid_smaller, maxValue.toString()))
                    } else if (element.S().trim().isEmpty()) {
                        element.k0(getString(R.string.form_required))
                    } else {
                        element.k0(null)
                    }
                }
            }
            FormTag.separatedMetered_unity_deposit.ordinal -> {
                val deposit = AppUtils.parseInt(element.S())
                val maxDeposit = loadFormResult?.unityDepositMax
                if (maxDeposit != null) {
                    val maxValue = maxDeposit.toInt()
                    // Same rule as the rent increase cap: only a positive maximum caps the
                    // deposit, and an empty or unparsable deposit counts as 0. Emptiness is not
                    // required here.
                    if ((deposit ?: 0) > maxValue && maxValue > 0) {
                        element.k0(getString(R.string.form_invalid_smaller, maxValue.toString()))
                    } else {
                        element.k0(null)
                    }
                }
            }
            FormTag.addressCatId.ordinal -> {
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                } else if (selectedEstate == null) {
                    element.k0(getString(R.string.form_invalid_estate))
                } else {
                    element.k0(null)
                }
            }
            FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal -> {
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                } else {
                    element.k0(null)
                }
            }
            FormTag.rentCollect_MethodOther.ordinal -> {
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                } else if (element.S().length > otherMethodMaxLength) {
                    element.k0(String.format(getString(R.string.form_invalid_lenght), otherMethodMaxLength))
                } else {
                    element.k0(null)
                }
            }
            FormTag.securityBondAmount.ordinal -> {
                val maxMonths = loadFormResult?.securityBondMaxMonths?.let { AppUtils.parseDouble(it) }
                val rentPerMonth = AppUtils.parseInt(
                    (formBuilder.getFormElement(FormTag.rentAmountPerMonth.ordinal) as FormCustomEditTextElement).S()
                )
                if (rentPerMonth != null && maxMonths != null) {
                    val maxBond = rentPerMonth * maxMonths
                    val bondAmount = AppUtils.parseInt(element.S())
                    if (bondAmount != null) {
                        if (bondAmount > maxBond) {
                            element.k0(getString(R.string.form_invalid_smaller, maxBond.toString()))
                        } else {
                            element.k0(null)
                        }
                    } else {
                        element.k0(null)
                    }
                }
            }
            FormTag.rentCollect_BankCardPicForm.ordinal -> {
                // This tag must only be given to a FormPickUpPhotoElement. Any other element type
                // throws ClassCastException here.
                val photoElement = element as FormPickUpPhotoElement
                if (photoElement.photos.isEmpty()) {
                    photoElement.k0(getString(R.string.form_required_upload))
                } else {
                    photoElement.k0(null)
                }
            }
        }
        // The result is null when `q()` is null, otherwise one less than `u()`.
        return if (element.q() != null) element.u() - 1 else null
    }

    companion object {

        /**
         * Companion helpers take the controller explicitly so Java callers can reach them as
         * static methods. Each listener they register holds a reference to that controller.
         */
        @JvmStatic
        fun setupAdditionalItemsHeader(controller: AgreementInfoViewController, header: FormHeaderElement) {
            header.z0(controller.getString(R.string.agreement_lease_additional_items_title))
            header.e0(false)
        }

        @JvmStatic
        fun setupServiceChargeField(controller: AgreementInfoViewController, element: FormCustomEditTextElement) {
            element.z0(controller.getString(R.string.agreement_lease_utilities_service_charge))
            element.i0(Gravity.END)
            element.f0(true)
            element.e0(true)
            element.Z(false)
            element.type = FormCustomEditTextElement.TYPE.Percentage
            element.unit = "%"
            element.G0(false)
            element.w0(3)
            element.x0(1)
            element.q0(6)
            // The listener captures both the controller and this element, so later changes are
            // reported against this same element.
            element.T().add { value, formElement -> onServiceChargeChanged(controller, element, value, formElement) }
        }

        @JvmStatic
        fun setupSpecificTermsField(controller: AgreementInfoViewController, element: FormMultiEditTextElement) {
            element.z0(controller.getString(R.string.agreement_term_new))
            element.B0(ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green))
            element.e0(false)
            element.T().add { value, formElement -> onSpecificTermsChanged(controller, value, formElement) }
        }

        /**
         * This replaces the whole map, and passing null clears it.
         */
        @JvmStatic
        fun updateKeyPicIds(controller: AgreementInfoViewController, keyPicIds: Map<Uri, Int>?) {
            controller.keyPicIds = keyPicIds
        }

        @JvmStatic
        fun setupAddressStateField(controller: AgreementInfoViewController, dropDown: g0_2) {
            dropDown.z0(controller.getString(R.string.property_estate_state))
            dropDown.Y0(controller.getString(R.string.property_estate_state))
            dropDown.y0(true)
            dropDown.G0(false)
            dropDown.E0(SpinnerItem("", "N/A", null))
            dropDown.e0(false)
            dropDown.T().add { item, formElement -> onAddressStateChanged(controller, item, formElement) }
        }

        @JvmStatic
        fun setupAdditionalItemsField(controller: AgreementInfoViewController, element: FormMultiPickerDropDownElement) {
            element.z0(controller.getString(R.string.agreement_lease_additional_items))
            element.e0(false)
            element.T().add { value, formElement -> onAdditionalItemsChanged(controller, value, formElement) }
        }

        @JvmStatic
        fun onServiceChargeChanged(
            controller: AgreementInfoViewController,
            serviceChargeElement: FormCustomEditTextElement,
            value: String?,
            element: a_2<*>
        ) {
            Log.i(controller.logTag, "separatedMetered_unity_deposit: $value")
            serviceChargeElement.X0((value?.length ?: 0) > 0 && serviceChargeElement.p())
        }

        @JvmStatic
        fun onSpecificTermsChanged(controller: AgreementInfoViewController, value: String?, element: a_2<*>) {
            Log.i(controller.logTag, "specificTerms: $value")
        }

        /**
         * This replaces the whole map, and passing null clears it.
         */
        @JvmStatic
        fun updateKeyPicNames(controller: AgreementInfoViewController, keyPicNames: Map<Uri, String>?) {
            controller.keyPicNames = keyPicNames
        }

        @JvmStatic
        fun onAddressStateChanged(controller: AgreementInfoViewController, item: SpinnerItem?, element: a_2<*>) {
            Log.i(controller.logTag, "addressStateId:" + item?.id)
        }

        @JvmStatic
        fun onAdditionalItemsChanged(controller: AgreementInfoViewController, value: String?, element: a_2<*>) {
            Log.i(controller.logTag, "leaseAdditionalLeasedItems: $value")
        }

        @JvmStatic
        fun setupElectricitySwitch(
            controller: AgreementInfoViewController,
            formBuilder: FormBuilder,
            element: FormCustomSwitchElement
        ) {
            element.z0(controller.getString(R.string.agreement_lease_utilities_elec))
            element.L0("1")
            element.K0("0")
            element.E0("0")
            element.e0(true)
            element.G0(false)
            element.x0(1)
            element.T().add { value, formElement -> onElectricitySwitchChanged(controller, formBuilder, value, formElement) }
        }

        @JvmStatic
        fun setupInitialPaymentHeader(controller: AgreementInfoViewController, header: FormHeaderElement) {
            header.z0(controller.getString(R.string.agreement_initial_payment))
            header.e0(false)
        }

        @JvmStatic
        fun updateSuppressValidation(controller: AgreementInfoViewController, value: Boolean) {
            controller.suppressValidation = value
        }

        @JvmStatic
        fun setupBlockField(controller: AgreementInfoViewController, element: FormCustomEditTextElement) {
            element.z0(controller.getString(R.string.property_estate_block))
            element.n0("(" + controller.getString(R.string.form_please_enter) + ")")
            element.i0(Gravity.END)
            element.e0(false)
            element.x0(1)
            element.s0(1)
            element.q0(6)
            element.T().add { value, formElement -> onBlockValueChanged(element, controller, value, formElement) }
        }

        @JvmStatic
        fun setupAdditionalItemsOthersField(controller: AgreementInfoViewController, element: FormCustomEditTextElement) {
            element.z0(controller.getString(R.string.agreement_lease_additional_items_others))
            element.n0(controller.getString(R.string.form_please_enter))
            element.i0(Gravity.END)
            element.f0(true)
            element.e0(true)
            element.Z(false)
            element.w0(20)
            element.x0(1)
            element.T().add { value, formElement ->
                onAdditionalItemsOthersValueChanged(controller, element, value, formElement)
            }
        }

        @JvmStatic
        fun onElectricitySwitchChanged(
            controller: AgreementInfoViewController,
            formBuilder: FormBuilder,
            value: String?,
            element: a_2<*>
        ) {
            Log.i(controller.logTag, "petsAllowed: $value")
            // While suppressValidation is set, electricity switch changes leave the reading field
            // as it is.
            if (!controller.suppressValidation) {
                // The current reading only shows for subdivided units with separate electricity
                val readingElement: a_2<*> =
                    formBuilder.getFormElement(FormTag.separatedMetered_elec_current_reading.ordinal) as FormCustomEditTextElement
                // The reading depends on the switch value being exactly "1", so a null value gives
                // false. It also depends on the "SUB_DIVIDED" section.
                readingElement.G0(value.equals("1") && controller.isSection("SUB_DIVIDED"))
                readingElement.b()
            }
        }
    }
}
