package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.forms.PicFormItem
import estate2.Estate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.buildImagePickerElement
import com.torsavio.hse28_2.basic.model.buildListElement
import com.torsavio.hse28_2.basic.model.buildMultiChoiceElement
import com.torsavio.hse28_2.basic.model.buildSwitchElement
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.cusSegmented
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.parseIntOrNull
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import formbuilder.FormBuilder
import formbuilder.buildAutoCompleteElement
import com.torsavio.hse28_2.basic.model.buildDatePickerElement
import com.thejuki.kformmaster.helper.button

/**
 * This controller is the delegate for the autocomplete popup, picker, photo picker and both
 * agreement data models. Their callbacks all arrive here.
 */
class AgreementInfoViewController:
    BaseViewController(),
    AutoTextPopup_ViewControllerDelegate, AgreementFormInfoDataModelDelegate,
    Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {

    val logTag: String = "AgreementInfoViewController"

    //Delegate
    var delegate: AgreementInfoViewControllerDelegate? = null

    /**
     * Null until an action is assigned.
     */
    var action:  AgreementFormDataModel.ACTION? = null

    lateinit var recyclerView: RecyclerView


    private var titleView: TextView? = null
    private var rootView: View? = null

    private val requestCode = 998

    private var selectedEstate: Estate? = null
    /**
     * 0 until a first rental price is assigned. The second-term rent reset copies this value.
     */
    private var firstRentalPrice: Int = 0


    ////////////////////////////////////////////////////////////////////


        private val lazyDelegate: kotlin.Lazy<PhotoPicker_DataModel> = lazy { PhotoPicker_DataModel(this)}

        /**
         * Lazy, so getString runs on first access rather than while the controller is being
         * constructed.
         */
        val depositLazy: kotlin.Lazy<List<String>> = lazy { listOf(
            getString(hk.com.squarefoot.app.R.string.agreement_leasing_no_deposit),
            getString(hk.com.squarefoot.app.R.string.agreement_leasing_one_month_deposit),
            getString(hk.com.squarefoot.app.R.string.agreement_leasing_two_month_deposit),
            getString(hk.com.squarefoot.app.R.string.agreement_leasing_three_month_deposit)
        ) }

    /**
     * Also resolved on first access. Its order follows the deposit strings: none, one, two, three
     * months.
     */
    private val depositItems: kotlin.Lazy<List<String>> = lazy { listOf(
        getString(hk.com.squarefoot.app.R.string.agreement_leasing_no_deposit),
        getString(hk.com.squarefoot.app.R.string.agreement_leasing_one_month_deposit),
        getString(hk.com.squarefoot.app.R.string.agreement_leasing_two_month_deposit),
        getString(hk.com.squarefoot.app.R.string.agreement_leasing_three_month_deposit)
    ) }



    private val leaseTypeOptions: Lazy<List<CategoryItem>> = lazy {
        // The ids "1", "2" and "3" are the values stored for the lease type. The labels are
        // localised text and can change without affecting the stored ids.
        listOf(CategoryItem("1", getString(hk.com.squarefoot.app.R.string.agreement_leasing_flat)),
            CategoryItem("2", getString(hk.com.squarefoot.app.R.string.agreement_leasing_subdivided_window)),
            CategoryItem("3", getString(hk.com.squarefoot.app.R.string.agreement_leasing_subdivided_windowless)))
    }

    /**
     * Every caller gets the single instance held by lazyDelegate.
     */
    private fun getPhotoPickerDataModel(): PhotoPicker_DataModel {
        return lazyDelegate.value
    }
    ////////////////////////////////////////////////////////////////////



    ////////////////////////////////////////////////////////////////////
    private lateinit var agreementDataModel: Lazy<AgreementFormDataModel>

    private var titleName: String? = null
    private var editable: Boolean = false

    private var draftId: String? = null

    private var photoItems: List<PicFormItem>? = null
    private var keyPicNames: Map<Uri, String>? = null

    private var activeFormItemId: Int? = null

    /**
     * When set, field value changes do not trigger validation.
     */
    private var suppressValidation: Boolean = false

    private var hasUnsavedChanges2: Boolean = false

    private var isSubmitting: Boolean = false

    companion object {

        @JvmStatic
        fun buildAgreementForm(controller: AgreementInfoViewController, form: FormBuilder): Unit {
            form.requiredHeader(FormTag.is_second_term_tenancy_agreement.ordinal) { configureSecondTermTenancyHeader(controller, this) }
            form.customEditText(FormTag.previous_ar2_form_number.ordinal) { configurePreviousAr2FormNumber(controller, this) }
            form.customLabel(FormTag.is_second_term_tenancy_rent_change.ordinal) { configureSecondTermRentChange(controller, this) }
            form.customLabel(FormTag.is_second_term_tenancy_rent_change_reminder.ordinal) { configureSecondTermRentChangeReminder(controller, this) }
            form.customEditText(FormTag.second_term_add_sub_percentage.ordinal) { configureSecondTermAddSubPercentage(controller, this) }
            // Handlers that must read or write other fields receive the FormBuilder, so they can
            // fetch those fields by tag when they fire.
            form.customEditText(FormTag.second_term_rent_price.ordinal) { configureSecondTermRentPrice(controller, form, this) }
            form.button(FormTag.reset_second_term_rent_price.ordinal) { configureResetSecondTermRentPrice(controller, form, this) }
            form.requiredHeader { configureAddressHeader(controller, this) }
            form.cusSegmented(FormTag.AdEstateInputType.ordinal) { configureSegmentedControl(controller, form, this) }
            form.customEditText(FormTag.addressCatId.ordinal) { configureAddressCatId(controller, form, this) }
            form.buildAutoCompleteElement(FormTag.addressStateId.ordinal) { configureAddressStateId(controller, this) }
            form.customEditText(FormTag.addressBlockName.ordinal) { configureAddressBlockName(controller, this) }
            form.customEditText(FormTag.addressFloor.ordinal) { configureAddressFloor(controller, this) }
            form.customEditText(FormTag.addressUnit.ordinal) { configureAddressUnit(controller, this) }
            form.customEditText(FormTag.addressChi.ordinal) { configureAddressChi(controller, this) }
            form.customEditText(FormTag.addressEng.ordinal) { configureAddressEng(controller, this) }
            form.button(FormTag.AddressReset.ordinal) { configureAddressReset(controller, this) }
            form.requiredHeader(FormTag.lease_assessment_no_title.ordinal) { configureLeaseAssessmentNoTitle(controller, this) }
            form.customLabel(FormTag.lease_assessment_no_reminder.ordinal) { configureLeaseAssessmentNoReminder(controller, this) }
            form.customEditText(FormTag.lease_assessment_no.ordinal) { configureLeaseAssessmentNo(controller, this) }
            form.requiredHeader { configureLeaseTermHeader(controller, this) }
            form.cusSegmented(FormTag.leaseAgreementTerm.ordinal) { configureLeaseAgreementTerm(controller, form, this) }
            form.customLabel(FormTag.rentIncreaseCasePeriodicLease_reminder2.ordinal) { configurePeriodicLeaseReminder2(controller, this) }
            form.buildDatePickerElement(FormTag.leaseStartDate.ordinal) { configureLeaseStartDate(controller, this) }
            form.cusPickerDropDown(FormTag.leaseDurationMonths.ordinal) { configureLeaseDurationMonths(controller, this) }
            form.customEditText(FormTag.rentAmountFreePeriods.ordinal) { configureRentFreePeriods(controller, this) }
            form.customEditText(FormTag.leaseEndDate.ordinal) { configureLeaseEndDate(controller, this) }
            form.customLabel(FormTag.leaseDurationReminder.ordinal) { configureLeaseDurationReminder(controller, this) }
            form.requiredHeader(FormTag.leaseRoomTypeTitle.ordinal) { configureLeaseTypeHeader(controller, this) }
            form.cusPickerDropDown(FormTag.leaseRoomTypeType.ordinal) { configureLeaseRoomType(controller, this) }
            form.customEditText(FormTag.leaseRoomTypeNo.ordinal) { configureLeaseRoomNo(controller, this) }
            form.customEditText(FormTag.leaseRoomTypeSaleable.ordinal) { configureLeaseRoomSaleableArea(controller, this) }
            form.requiredHeader(FormTag.leaseRoomInfoTitle.ordinal) { configureLeaseRoomInfoHeader(controller, this) }
            form.cusPickerDropDown(FormTag.leaseSubdividedRoomHasToilet.ordinal) { configureRoomHasToilet(controller, this) }
            form.cusPickerDropDown(FormTag.leaseSubdividedRoomHaskitchen.ordinal) { configureRoomHasKitchen(controller, this) }
            form.cusPickerDropDown(FormTag.leaseSubdividedRoomHaswindow.ordinal) { configureRoomHasWindow(controller, this) }
            form.requiredHeader { configureAdditionalItemsHeader(controller, this) }
            form.buildMultiChoiceElement(FormTag.leaseAdditionalLeasedItems.ordinal) { configureAdditionalLeasedItems(controller, this) }
            form.customEditText(FormTag.leaseAdditionalLeasedItemsDesc.ordinal) { configureAdditionalLeasedItemsDesc(controller, this) }
            form.requiredHeader { configureRentHeader(controller, this) }
            form.customEditText(FormTag.rentAmountPerMonth.ordinal) { configureRentAmountPerMonth(controller, form, this) }
            form.buildSwitchElement(FormTag.fee_landlord_responsible_management_fee.ordinal) { configureLandlordPaysManagementFee(controller, this) }
            form.customLabel(FormTag.fee_landlord_responsible_management_fee_reminder.ordinal) { configureManagementFeeReminder(controller, this) }
            form.buildSwitchElement(FormTag.fee_landlord_responsible_gov_rate.ordinal) { configureLandlordPaysGovRate(controller, this) }
            form.customLabel(FormTag.fee_landlord_responsible_gov_rate_reminder.ordinal) { configureGovRateReminder(controller, this) }
            form.customLabel(FormTag.fee_include_water_etc_unity_reminder.ordinal) { configureUtilityFeeReminder(controller, this) }
            form.cusPickerDropDown(FormTag.rentCollect_Method.ordinal) { configureRentCollectMethod(controller, this) }
            form.buildImagePickerElement(FormTag.rentCollect_BankCardPicForm.ordinal) { configureBankCardPicForm(controller, this) }
            form.customEditText(FormTag.rentCollect_BankName.ordinal) { configureBankName(controller, this) }
            form.customEditText(FormTag.rentCollect_BankAccountName.ordinal) { configureBankAccountName(controller, this) }
            form.customEditText(FormTag.rentCollect_BankAccountNo.ordinal) { configureBankAccountNo(controller, this) }
            form.customLabel(FormTag.rentCollect_Method_reminder.ordinal) { configureRentCollectMethodReminder(controller, this) }
            form.customEditText(FormTag.rentCollect_MethodOther.ordinal) { configureRentCollectMethodOther(controller, this) }
            form.requiredHeader { configureSecurityBondHeader(controller, this) }
            form.customLabel(FormTag.securityMaxBondNotes.ordinal) { configureSecurityMaxBondNotes(controller, this) }
            form.cusPickerDropDown(FormTag.securityBondAmountMonth.ordinal) { configureSecurityBondMonths(controller, form, this) }
            form.customEditText(FormTag.securityBondAmount.ordinal) { configureSecurityBondAmount(controller, this) }
            form.customEditText(FormTag.separatedMetered_unity_deposit.ordinal) { configureUtilityDeposit(controller, this) }
            form.requiredHeader { configureUtilitiesHeader(controller, this) }
            form.buildSwitchElement(FormTag.isIndependentElecGasWater.ordinal) { configureIndependentMeters(controller, form, this) }
            form.customLabel(FormTag.isIndependentElecGasWaterReminder.ordinal) { configureIndependentMetersReminder(controller, this) }
            form.customEditText(FormTag.separatedMetered_service_charge_percent.ordinal) { configureServiceChargePercent(controller, this) }
            form.buildSwitchElement(FormTag.separatedMetered_elec.ordinal) { configureSeparateElecMeter(controller, form, this) }
            form.customEditText(FormTag.separatedMetered_elec_current_reading.ordinal) { configureElecMeterReading(controller, this) }
            form.buildSwitchElement(FormTag.separatedMetered_water.ordinal) { configureSeparateWaterMeter(controller, form, this) }
            form.customEditText(FormTag.separatedMetered_water_current_reading.ordinal) { configureWaterMeterReading(controller, this) }
            form.buildSwitchElement(FormTag.separatedMetered_gas.ordinal) { configureSeparateGasMeter(controller, form, this) }
            form.customEditText(FormTag.separatedMetered_gas_current_reading.ordinal) { configureGasMeterReading(controller, this) }
            form.requiredHeader { configureRentIncreaseHeader(controller, this) }
            form.customLabel(FormTag.rentIncreaseCasePeriodicLease_reminder.ordinal) { configurePeriodicLeaseReminder(controller, this) }
            form.cusPickerDropDown(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) { configureRentIncreaseMethod(controller, this) }
            form.customEditText(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) { configureRentIncreasePercent(controller, this) }
            form.button(FormTag.rentIncreasseMaxPerCPI.ordinal) { configureRentIncreaseCpiButton(controller, this) }
            form.requiredHeader { configureKeysHeader(controller, this) }
            form.buildImagePickerElement(FormTag.keyPicForm.ordinal) { configureKeyPicForm(controller, this) }
            form.requiredHeader { configureHouseRulesHeader(controller, this) }
            form.buildSwitchElement(FormTag.petsAllowed.ordinal) { configurePetsAllowed(controller, form, this) }
            form.customEditText(FormTag.petsAllowedDesc.ordinal) { configurePetsAllowedDesc(controller, this) }
            form.buildSwitchElement(FormTag.subletRight.ordinal) { configureSubletRight(controller, form, this) }
            form.customEditText(FormTag.subletRightDesc.ordinal) { configureSubletRightDesc(controller, this) }
            form.buildSwitchElement(FormTag.isWifiProvided.ordinal) { configureWifiProvided(controller, form, this) }
            form.customEditText(FormTag.wifiProvidedName.ordinal) { configureWifiName(controller, this) }
            form.customEditText(FormTag.wifiProvidedPW.ordinal) { configureWifiPassword(controller, this) }
            form.requiredHeader { configureCommissionHeader(controller, this) }
            // Both commission fields are given the form so they can reach other fields by tag, the
            // same elements onCommissionSplit fills.
            form.customEditText(FormTag.commissionFeeForLandlordAmount.ordinal) { configureLandlordCommission(controller, form, this) }
            form.customEditText(FormTag.commissionFeeForTenantBuyerAmount.ordinal) { configureTenantCommission(controller, form, this) }
            // The split button reads rentAmountPerMonth and writes both commission fields, so all
            // three tags must exist in this form.
            form.button(FormTag.commissionFee5050.ordinal) { configureCommissionSplitButton(controller, form, this) }
            form.requiredHeader { configureOtherTermsHeader(controller, this) }
            form.buildListElement(FormTag.specificTerms.ordinal) { configureSpecificTerms(controller, this) }
            form.requiredHeader { configureInitialReceiptsHeader(controller, this) }
            form.customLabel(FormTag.includeInitialReceiptsReminder.ordinal) { configureInitialReceiptsReminder(controller, this) }
            form.buildSwitchElement(FormTag.includeInitialReceipts.ordinal) { configureIncludeInitialReceipts(controller, this) }
            form.requiredHeader { configureSpacerHeader(this) }
            form.button { configureSubmitButton(controller, this) }
            form.requiredHeader { configureBottomSpacerHeader(this) }
            return Unit
        }

        /**
         * The kitchen handler logs the new value and validates the element unless validation is
         * suppressed.
         */
        @JvmStatic
        fun onRoomHasKitchenChanged(controller: AgreementInfoViewController, value: String?,
                element: BaseFormElement<*>): Unit {
            Log.i(controller.logTag, "leaseSubdividedRoomHaskitchen: " + value)
            // Programmatic value changes made with suppressValidation set skip validation here, so
            // filling the form does not validate field by field.
            if (!controller.suppressValidation) {
                controller.validateElement(element)
            }
            return Unit
        }

        @JvmStatic
        fun onResetSecondTermRentPrice(form: FormBuilder, controller: AgreementInfoViewController, value: String?,
                element: BaseFormElement<*>): Unit {
            (form.getFormElement(FormTag.second_term_rent_price.ordinal) as FormCustomEditTextElement).E0(controller.firstRentalPrice.toString())
            return Unit
        }

        @JvmStatic
        fun configureCommissionSplitButton(controller: AgreementInfoViewController, form: FormBuilder,
                button: FormButtonElement): Unit {
            button.E0(controller.getString(hk.com.squarefoot.app.R.string.agreement_commission_default_rent))
            button.F0(ContextCompat.getColor(controller.requireContext(),
                hk.com.squarefoot.app.R.color.color_hse28green))
            button.Y(ContextCompat.getColor(controller.requireContext(), hk.com.squarefoot.app.R.color.color_white))
            button.e0(true)
            // controller.editable is read once, when the button is configured. A later change to
            // editable is not seen by this element unless it is configured again.
            button.G0(controller.editable)
            // The handler captures form, not controller, because the split needs only the form's
            // fields.
            button.T().add { value, element -> onCommissionSplit(form, value, element) }
            return Unit
        }

        @JvmStatic
        fun checkFormComplete(controller: AgreementInfoViewController): Boolean {
            return controller.isFormComplete()
        }

        @JvmStatic
        fun configureSecondTermTenancyHeader(controller: AgreementInfoViewController, header: FormHeaderElement): Unit {
            header.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_lease_second_term_tenancy_additional_info))
            header.e0(false)
            header.G0(false)
            return Unit
        }

        @JvmStatic
        fun configureRoomHasWindow(controller: AgreementInfoViewController, dropDown: DropDownFormElement): Unit {
            dropDown.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_lease_room_info_window))
            // This flag is computed once from isSectionApplicable("SUB_DIVIDED") at configure
            // time.
            dropDown.G0(controller.isSectionApplicable("SUB_DIVIDED"))
            dropDown.showDropDownIcon = true
            dropDown.y0(true)
            // The stored values are "0" for no and "1" for yes. Only the labels come from
            // resources.
            dropDown.options = listOf(
                CategoryItem("0", controller.getString(hk.com.squarefoot.app.R.string.agreement_lease_no)),
                CategoryItem("1", controller.getString(hk.com.squarefoot.app.R.string.agreement_lease_yes)))
            dropDown.e0(true)
            dropDown.T().add { value, element -> onRoomHasWindowChanged(controller, value, element) }
            return Unit
        }

        @JvmStatic
        fun configureIndependentMetersReminder(controller: AgreementInfoViewController, label: SpannableFormElement): Unit {
            label.B0(ContextCompat.getColor(controller.requireContext(),
                hk.com.squarefoot.app.R.color.color_golden))
            label.e0(true)
            label.showIcon = false
            // Uses the same "SUB_DIVIDED" check as the room fields, evaluated once at configure
            // time.
            label.G0(controller.isSectionApplicable("SUB_DIVIDED"))
            label.T().add { value, element -> onIndependentMetersReminderChanged(controller, value, element) }
            return Unit
        }

        /**
         * Splits the monthly rent evenly into the landlord and tenant commission fields.
         */
        @JvmStatic
        fun onCommissionSplit(form: FormBuilder, value: String?, element: BaseFormElement<*>): Unit {
            // Only a non-empty rent field changes anything. An empty one leaves both commission
            // fields and the button as they are.
            val rent = (form.getFormElement(FormTag.rentAmountPerMonth.ordinal) as FormCustomEditTextElement).S()
            if (rent.length > 0) {
                val landlordCommission = form.getFormElement(FormTag.commissionFeeForLandlordAmount.ordinal) as FormCustomEditTextElement
                // Integer division drops any odd dollar, so a rent of 15001 gives 7500 to each
                // side and the two halves sum to 15000. A rent that does not parse sets the field
                // to null.
                val landlordRent = rent.parseIntOrNull()
                landlordCommission.E0(if (landlordRent != null) (landlordRent / 2).toString() else null)
                val tenantCommission = form.getFormElement(FormTag.commissionFeeForTenantBuyerAmount.ordinal) as FormCustomEditTextElement
                // The same text is parsed again and so gives the same result, which keeps the two
                // commission fields equal.
                val tenantRent = rent.parseIntOrNull()
                tenantCommission.E0(if (tenantRent != null) (tenantRent / 2).toString() else null)
                // This is reached only after a non-empty rent has been split.
                element.G0(false)
            }
            return Unit
        }

        @JvmStatic
        fun checkEditable(controller: AgreementInfoViewController): Boolean {
            return controller.editable
        }

        @JvmStatic
        fun configurePreviousAr2FormNumber(controller: AgreementInfoViewController, editText: FormCustomEditTextElement): Unit {
            editText.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_lease_second_term_ar2_id))
            editText.i0(8388613)
            editText.f0(true)
            editText.e0(false)
            editText.Z(false)
            editText.G0(false)
            editText.n0("XXXX-XXXX")
            editText.w0(50)
            editText.x0(1)
            editText.type = FormCustomEditTextElement.TYPE.STRING
            editText.q0(6)
            editText.T().add { value, element -> onPreviousAr2FormNumberChanged(editText, controller, value, element) }
            return Unit
        }

        @JvmStatic
        fun onRoomHasWindowChanged(controller: AgreementInfoViewController, value: String?,
                element: BaseFormElement<*>): Unit {
            Log.i(controller.logTag, "leaseSubdividedRoomHaswindow: " + value)
            // Same guard as the kitchen handler. Both must honour suppressValidation for the bulk
            // fill to stay quiet.
            if (!controller.suppressValidation) {
                controller.validateElement(element)
            }
            return Unit
        }

        /**
         * This handler only logs. The reminder label has no validation.
         */
        @JvmStatic
        fun onIndependentMetersReminderChanged(controller: AgreementInfoViewController, value: String?,
                element: BaseFormElement<*>): Unit {
            Log.i(controller.logTag, "rentIncreaseCasePeriodicLease_reminder: " + value)
            return Unit
        }

        @JvmStatic
        fun configureOtherTermsHeader(controller: AgreementInfoViewController, header: FormHeaderElement): Unit {
            header.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_other_terms))
            header.e0(false)
            return Unit
        }

        @JvmStatic
        fun onAgreementFormInfoChanged(controller: AgreementInfoViewController, list: List<*>) {
            controller.applyAgreementFormInfo(list)
        }

        @JvmStatic
        fun onPreviousAr2FormNumberChanged(editText: FormCustomEditTextElement, controller: AgreementInfoViewController,
                value: String?, element: BaseFormElement<*>): Unit {
            // A null value counts as empty. hasValue is true only for at least one character.
            editText.hasValue = (value?.length ?: 0) > 0
            // Unlike the room handlers, this validates even while suppressValidation is set.
            controller.validateElement(element)
            return Unit
        }
    }

}
