package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CoverPic2
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.propertyagreement.controller.AgreementInfoViewController.FormTag.*
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import com.thejuki.kformmaster.model.FormPickerDateElement as s_2
import com.thejuki.kformmaster.widget.ClearableEditText
import reporting.ErrorReporter
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import app.forms.PicFormItem
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Fragment holding the agreement info form. It fills the form from stored key/value pairs and
 * reports on form, picker, photo and agreement data events.
 */
class AgreementInfoViewController : ErrorHandlingFragment(), AutoTextPopup_ViewControllerDelegate,
        AgreementFormInfoDataModelDelegate,
        Picker_ViewControllerDelegate,
        PhotoPicker_DataModelDelegate,
        AgreementFormDataModelDelegate {

    /**
     * Elements are fetched by the ordinal of their FormTag entry, so reordering FormTag changes
     * which element each lookup returns.
     */
    private lateinit var formBuilder: FormBuilder

    //Address
    private var addressStateId: String? = null

    /**
     * Read from rentAmountPerMonth while loading. A missing or non-numeric value leaves 0, and the
     * second-term reminder text shows that value.
     */
    private var firstRentalPrice = 0
    /**
     * Must be assigned before applyAgreementFormInfo reaches the BED or SUB_DIVIDED branch, which
     * reads it into the reminder. Otherwise that read throws UninitializedPropertyAccessException.
     */
    private lateinit var cpiPercent : String

    /**
     * These three flags become true only when the stored value is exactly "1". They are read after
     * the loop, so the order of keys in the input does not matter for them.
     */
    private var showAssessmentSection = false
    private var firstTermsTenancy: Boolean = false
    private var secondTermsTenancy: Boolean = false

    private var photoItems: MutableList<PicFormItem>? = null
    private var keyPicFormItems: MutableList<PicFormItem>? = null
    /**
     * When this map is non-empty, the cached key pictures are used and the stored JSON for
     * keyPicForm is ignored. bankCardPicIds works the same way for rentCollect_BankCardPicForm.
     */
    private var keyPicIds: MutableMap<Uri, Int>? = null
    private var keyPicNames: MutableMap<Uri, String>? = null
    private var bankCardPicIds: MutableMap<Uri, Int>? = null
    private var bankCardPicNames: MutableMap<Uri, String>? = null


    private var securityMaxBondNotes: String? = null

    // Lease type for dynamic section visibility
    private var leaseType: String? = null

    // Set while loaded values are being applied to the form
    private var suppressValidation = false


    /**
     * Applies each stored pair to its form element by matching the key against the FormTag values.
     * Visibility that depends on several keys is set after the loop, followed by pictures, the
     * bond amount and a refresh. leaseType must already be set, because the loop and the later
     * section switches read it.
     */
    private fun applyAgreementFormInfo(agreementFormInfo: List<Pair<String, String>>?) {
        suppressValidation = true

        // A null list skips the loop, but the steps after it still run. With no stored picture
        // JSON, Gson returns null and no items are loaded.
        agreementFormInfo?.forEach {

            // The first matching branch wins. A key that matches two branches is only handled by
            // the earlier one.
            if (it.first == AdEstateInputType.value) {
                var adEstateInputType = formBuilder.getFormElement<RadioButtonField>(AdEstateInputType.ordinal)
                val listOption = getAddressInputTypeOptions()
                // This is a substring match on the option id, and the first option in list order
                // wins. A stored value that matches no option leaves every option unclicked.
                listOption.find { option ->
                    option.id.contains(it.second)
                }?.let { option ->
                    option.isClicked = true
                }
                // The list is built fresh on each call, so the clicked flag only reaches the field
                // through this assignment. If both AdEstateInputType and addressCatId are stored,
                // whichever comes later in the input decides the selection.
                adEstateInputType.options = listOption
            } else if (it.first == addressCatId.value) {
                // A category of "0" selects the manual input option. Any other non-blank value
                // selects the auto option and passes the category to the address selector. A blank
                // value changes nothing.
                if(it.second.trim() == "0") {
                    var adEstateInputType = formBuilder.getFormElement<RadioButtonField>(AdEstateInputType.ordinal)

                    val listOption = getAddressInputTypeOptions()
                    //has been selected
                    listOption.find { option ->
                        option.id.contains("manual")
                    }?.let { option ->
                        option.isClicked = true
                    }
                    adEstateInputType.options = listOption
                }else if(it.second.trim().isNotEmpty()){
                    var adEstateInputType = formBuilder.getFormElement<RadioButtonField>(AdEstateInputType.ordinal)
                    val listOption = getAddressInputTypeOptions()

                    //has been selected
                    listOption.find { option ->
                        option.id.contains("auto")
                    }?.let { option ->
                        option.isClicked = true
                    }

                    adEstateInputType.options = listOption
                    addressSelector().setCategoryId(it.second)
                }
            } else if (it.first == FormTag.addressStateId.value) {
                // An empty state id is ignored, so an earlier value is kept.
                if (it.second.isNotEmpty()) {
                    addressStateId = it.second
                }
            } else if (it.first == addressBlockName.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(addressBlockName.ordinal).E0(it.second)
            } else if (it.first == addressFloor.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(addressFloor.ordinal).E0(it.second)
            } else if (it.first == addressUnit.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(addressUnit.ordinal).E0(it.second)
            } else if (it.first == addressChi.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(addressChi.ordinal).E0(it.second)
            } else if (it.first == addressEng.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(addressEng.ordinal).E0(it.second)
            } else if (it.first == leaseRoomTypeType.value) {
                formBuilder.getFormElement<DropDownFormElement>(leaseRoomTypeType.ordinal).setSelectedKey(it.second)
            } else if (it.first == leaseRoomTypeNo.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(leaseRoomTypeNo.ordinal).E0(it.second)
            } else if (it.first == leaseRoomTypeSaleable.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(leaseRoomTypeSaleable.ordinal)
                        .E0(it.second)
            } else if (it.first == leaseSubdividedRoomHaswindow.value) {
                formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHaswindow.ordinal)
                        .setSelectedKey(it.second)
            } else if (it.first == leaseSubdividedRoomHaskitchen.value) {
                formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHaskitchen.ordinal)
                        .setSelectedKey(it.second)
            } else if (it.first == leaseSubdividedRoomHasToilet.value) {
                formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHasToilet.ordinal)
                        .setSelectedKey(it.second)
            } else if (it.first == previous_ar2_form_number.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(previous_ar2_form_number.ordinal).E0(it.second)
            } else if (it.first == second_term_add_sub_percentage.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(second_term_add_sub_percentage.ordinal).E0(it.second)
            } else if (it.first == second_term_rent_price.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(second_term_rent_price.ordinal).E0(it.second)
            } else if (it.first == lease_assessment_no.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(lease_assessment_no.ordinal).E0(it.second)
            } else if (it.first == "isFirstTermsTenancy") {
                firstTermsTenancy = it.second == "1"
            } else if (it.first == "isSecondTermsTenancy") {
                secondTermsTenancy = it.second == "1"
            } else if (it.first == "show_assessment_section") {
                showAssessmentSection = it.second == "1"
            } else if (it.first == leaseAgreementTerm.value) {
                var leaseAgreementTerm = formBuilder.getFormElement<RadioButtonField>(FormTag.leaseAgreementTerm.ordinal)
                // Only WHOLE_FLAT leases restore the stored term. Other lease types get the
                // default options with nothing selected, whatever was stored.
                if (leaseType?.contains("WHOLE_FLAT") == true) {
                    val listOption = getWholeFlatLeaseTermOptions()
                    listOption.find { option ->
                        option.id.contains(it.second)
                    }?.let { option ->
                        option.isClicked = true
                    }
                    leaseAgreementTerm.options = listOption
                } else {
                    leaseAgreementTerm.options = getLeaseTermOptions()
                }
            } else if (it.first == leaseStartDate.value) {
                // The value must be in yyyy-MM-dd form. Otherwise parse throws ParseException,
                // which nothing here catches. That ends the method before the remaining keys, the
                // pictures, the refresh, and the reset of suppressValidation.
                val parsedDateRaw = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it.second)
                var leaseStartDate = formBuilder.getFormElement<s_2>(FormTag.leaseStartDate.ordinal)
                leaseStartDate.E0(
                        s_2.a_2(
                                SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it.second),
                                SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        )
                )
                (leaseStartDate.m() as ClearableEditText).setText(it.second)
                // The raw string is also written to the edit text, so the field shows exactly the
                // stored text.
                leaseStartDate.V0(parsedDateRaw)
            } else if (it.first == leaseDurationMonths.value) {
                formBuilder.getFormElement<DropDownFormElement>(leaseDurationMonths.ordinal)
                    .setSelectedKey(it.second)
            } else if (it.first == rentAmountFreePeriods.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentAmountFreePeriods.ordinal)
                        .E0(it.second)
            } else if (it.first == leaseAdditionalLeasedItems.value) {
                setMultiSelectValue(leaseAdditionalLeasedItems.ordinal, it.second)
            } else if (it.first == leaseAdditionalLeasedItemsDesc.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(leaseAdditionalLeasedItemsDesc.ordinal)
                        .E0(it.second)
            } else if (it.first == rentAmountPerMonth.value) {
                // Kept as an Int for the second-term reminder. For example, "8000" gives 8000 and
                // "abc" gives 0.
                firstRentalPrice = AppUtils.stringToIntOrNull(it.second) ?: 0
                formBuilder.getFormElement<FormCustomEditTextElement>(rentAmountPerMonth.ordinal)
                        .E0(it.second)
            } else if (it.first == rentCollect_Method.value) {
                formBuilder.getFormElement<DropDownFormElement>(rentCollect_Method.ordinal)
                    .setSelectedKey(it.second)
            } else if (it.first == FormTag.securityMaxBondNotes.value) {
                // The notes are stored and the element is shown only when this key is present.
                securityMaxBondNotes = it.second
                val securityMaxBondNotes = formBuilder.getFormElement<SpannableFormElement>(FormTag.securityMaxBondNotes.ordinal)
                securityMaxBondNotes.z0(it.second)
                securityMaxBondNotes.G0(true)
            } else if (it.first == securityBondAmountMonth.value) {
                formBuilder.getFormElement<DropDownFormElement>(securityBondAmountMonth.ordinal)
                    .setSelectedKey(it.second)
            } else if (it.first == securityBondAmount.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(securityBondAmount.ordinal).E0(it.second)
            } else if (it.first == rentIncreaseCasePeriodicLeaseMaxAmountMethod.value) {
                // An empty method maps to the "na" key, so the dropdown always gets a key.
                formBuilder.getFormElement<DropDownFormElement>(rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal)
                    .setSelectedKey(if (it.second == "") "na" else it.second)
            } else if (it.first == rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal).E0(it.second)
            } else if (it.first == separatedMetered_unity_deposit.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_unity_deposit.ordinal).E0(it.second)
            } else if (it.first == petsAllowed.value) {
                formBuilder.getFormElement<TextFormElement2>(petsAllowed.ordinal)
                    .E0(it.second)
            } else if (it.first == petsAllowedDesc.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(petsAllowedDesc.ordinal).E0(it.second)
            } else if (it.first == subletRight.value) {
                formBuilder.getFormElement<TextFormElement2>(subletRight.ordinal)
                    .E0(it.second)
            } else if (it.first == subletRightDesc.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(subletRightDesc.ordinal).E0(it.second)
            } else if (it.first == isWifiProvided.value) {
                formBuilder.getFormElement<TextFormElement2>(isWifiProvided.ordinal)
                    .E0(it.second)
            } else if (it.first == wifiProvidedName.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(wifiProvidedName.ordinal).E0(it.second)
            } else if (it.first == wifiProvidedPW.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(wifiProvidedPW.ordinal).E0(it.second)
            } else if (it.first == commissionFeeForLandlordAmount.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(commissionFeeForLandlordAmount.ordinal)
                        .E0(it.second)
            } else if (it.first == commissionFeeForTenantBuyerAmount.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(commissionFeeForTenantBuyerAmount.ordinal)
                        .E0(it.second)
            } else if (it.first == isIndependentElecGasWater.value) {
                // This only applies when the value is "on" and the lease is SUB_DIVIDED. In any
                // other case the element and the three meter switches are left as they are.
                if (isSectionApplicable("SUB_DIVIDED") && it.second == "on") {
                    formBuilder.getFormElement<TextFormElement2>(isIndependentElecGasWater.ordinal).E0(it.second)
                    formBuilder.getFormElement<TextFormElement2>(separatedMetered_elec.ordinal).G0(true)
                    formBuilder.getFormElement<TextFormElement2>(separatedMetered_water.ordinal).G0(true)
                    formBuilder.getFormElement<TextFormElement2>(separatedMetered_gas.ordinal).G0(true)
                }
            } else if (it.first == separatedMetered_service_charge_percent.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_service_charge_percent.ordinal).E0(it.second)
            } else if (it.first == separatedMetered_elec.value) {
                formBuilder.getFormElement<TextFormElement2>(separatedMetered_elec.ordinal).E0(it.second)
                // The reading field is shown only when the meter value is "1" on a SUB_DIVIDED
                // lease. Note the meter keys use "1" while isIndependentElecGasWater uses "on".
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_elec_current_reading.ordinal).G0(it.second == "1" && isSectionApplicable("SUB_DIVIDED"))
            } else if (it.first == separatedMetered_water.value) {
                formBuilder.getFormElement<TextFormElement2>(separatedMetered_water.ordinal).E0(it.second)
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_water_current_reading.ordinal).G0(it.second == "1" && isSectionApplicable("SUB_DIVIDED"))
            } else if (it.first == separatedMetered_gas.value) {
                formBuilder.getFormElement<TextFormElement2>(separatedMetered_gas.ordinal).E0(it.second)
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_gas_current_reading.ordinal).G0(it.second == "1" && isSectionApplicable("SUB_DIVIDED"))
            } else if (it.first == separatedMetered_elec_current_reading.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_elec_current_reading.ordinal).E0(it.second)
            } else if (it.first == separatedMetered_water_current_reading.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_water_current_reading.ordinal).E0(it.second)
            } else if (it.first == separatedMetered_gas_current_reading.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_gas_current_reading.ordinal).E0(it.second)
            } else if (it.first == commissionFeeForLandlordAmount.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(commissionFeeForLandlordAmount.ordinal).E0(it.second)
            } else if (it.first == commissionFeeForTenantBuyerAmount.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(commissionFeeForTenantBuyerAmount.ordinal).E0(it.second)
            } else if (it.first == rentCollect_Method.value) {
                updateRentCollectFields(it.second)
            } else if (it.first == rentCollect_BankName.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentCollect_BankName.ordinal).E0(it.second)
            } else if (it.first == rentCollect_BankAccountNo.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentCollect_BankAccountNo.ordinal).E0(it.second)
            } else if (it.first == rentCollect_BankAccountName.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentCollect_BankAccountName.ordinal).E0(it.second)
            } else if (it.first == rentCollect_MethodOther.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentCollect_MethodOther.ordinal).E0(it.second)
            } else if (it.first == specificTerms.value) {
                // The value is a JSON array of strings. Malformed JSON is reported and treated as
                // null.
                val list: List<String>? = try {
                    getGson().fromJson(it.second, object : TypeToken<List<String?>?>() {}.type)
                } catch (e: Exception) {
                    ErrorReporter.getInstance().recordException(e)
                    null
                }
                val cp = formBuilder.getFormElement<CoverPic2>(specificTerms.ordinal)
                // A null result becomes an empty list, so the element is always reset, even when
                // parsing fails.
                cp.setItems(list ?: ArrayList<String>())
            } else if (it.first == includeInitialReceipts.value) {
                val receipts = formBuilder.getFormElement<TextFormElement2>(includeInitialReceipts.ordinal)
                receipts.E0(it.second)
            } else if (it.first == fee_landlord_responsible_management_fee.value) {
                formBuilder.getFormElement<TextFormElement2>(fee_landlord_responsible_management_fee.ordinal).E0(it.second)
            } else if (it.first == fee_landlord_responsible_gov_rate.value) {
                formBuilder.getFormElement<TextFormElement2>(fee_landlord_responsible_gov_rate.ordinal).E0(it.second)
            }
        }

        // WHOLE_FLAT is checked first, so a lease type that also contains BED or SUB_DIVIDED takes
        // this branch.
        if (leaseType?.contains("WHOLE_FLAT") == true) {
            formBuilder.getFormElement<DropDownFormElement>(rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal).G0(true)

        }else if (leaseType?.contains("BED") == true || leaseType?.contains("SUB_DIVIDED") == true) {
            (formBuilder.getFormElement(is_second_term_tenancy_agreement.ordinal) as FormHeaderElement).G0(secondTermsTenancy)
            (formBuilder.getFormElement(is_second_term_tenancy_rent_change.ordinal) as SpannableFormElement).G0(secondTermsTenancy)

            val reminder = (formBuilder.getFormElement(is_second_term_tenancy_rent_change_reminder.ordinal) as SpannableFormElement)
            reminder.G0(secondTermsTenancy)
            // Built from firstRentalPrice and cpiPercent. For example, 8000 and "2.5" are passed
            // as "8000" and "2.5%".
            reminder.z0(resources.getString(R.string.agreement_lease_first_rental_price,firstRentalPrice.toString())+ "\n" + resources.getString(R.string.agreement_lease_lease_second_CPI_reminder,this.cpiPercent+"%"))
            (formBuilder.getFormElement(previous_ar2_form_number.ordinal) as FormCustomEditTextElement).G0(secondTermsTenancy)
            (formBuilder.getFormElement<FormCustomEditTextElement>(second_term_add_sub_percentage.ordinal)).G0(secondTermsTenancy)
            (formBuilder.getFormElement<FormCustomEditTextElement>(second_term_rent_price.ordinal)).G0(secondTermsTenancy)
            (formBuilder.getFormElement<DropDownFormElement>(rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal)).G0(firstTermsTenancy)
            (formBuilder.getFormElement<FormCustomEditTextElement>(rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal)).G0(false)
            (formBuilder.getFormElement<c_2>(rentIncreasseMaxPerCPI.ordinal)).G0(firstTermsTenancy)

            // Reset second term rent price button
            if (secondTermsTenancy) {
                (formBuilder.getFormElement<c_2>(reset_second_term_rent_price.ordinal)).G0(secondTermsTenancy)
                // For a second-term agreement, the rent, address and room fields carried over from
                // the first term get j0(false), and the text ones also get X0(false). First-term
                // agreements leave them as they are.
                val rentAmountPerMonth = (formBuilder.getFormElement(FormTag.rentAmountPerMonth.ordinal)) as FormCustomEditTextElement
                rentAmountPerMonth.j0(false)
                rentAmountPerMonth.X0(false)

                //addressFloor
                val addressFloor = (formBuilder.getFormElement(FormTag.addressFloor.ordinal)) as FormCustomEditTextElement
                addressFloor.j0(false)
                addressFloor.X0(false)

                (formBuilder.getFormElement<DropDownFormElement>(securityBondAmountMonth.ordinal)).G0(false)
                (formBuilder.getFormElement<FormCustomEditTextElement>(securityBondAmount.ordinal)).G0(false)
                (formBuilder.getFormElement<RadioButtonField>(AdEstateInputType.ordinal)).setEnabled(false)
                (formBuilder.getFormElement<g0_2>(FormTag.addressStateId.ordinal)).j0(false)
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressChi.ordinal)).also { it.j0(false);it.X0(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressEng.ordinal)).also { it.j0(false);it.X0(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressBlockName.ordinal)).also { it.j0(false);it.X0(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressChi.ordinal)).also { it.j0(false);it.X0(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressEng.ordinal)).also { it.j0(false);it.X0(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.addressFloor.ordinal)).also { it.j0(false);it.X0(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressUnit.ordinal)).also { it.j0(false);it.X0(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(leaseRoomTypeNo.ordinal)).also { it.j0(false);it.X0(false) }
                (formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHasToilet.ordinal)).also { it.j0(false) }
                (formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHaswindow.ordinal)).also { it.j0(false) }
                (formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHaskitchen.ordinal)).also { it.j0(false) }
                (formBuilder.getFormElement<DropDownFormElement>(leaseRoomTypeType.ordinal)).also { it.j0(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(leaseRoomTypeNo.ordinal)).also { it.j0(false);it.X0(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(leaseRoomTypeSaleable.ordinal)).also { it.j0(false);it.X0(false) }
            }
        }


        // This only shows the assessment section. A false flag leaves its current visibility
        // unchanged.
        if(showAssessmentSection){
            (formBuilder.getFormElement(lease_assessment_no_title.ordinal) as FormHeaderElement).G0(true)
            (formBuilder.getFormElement(lease_assessment_no_reminder.ordinal) as SpannableFormElement).G0(true)
            (formBuilder.getFormElement(lease_assessment_no.ordinal) as FormCustomEditTextElement).G0(true)
        }


        // Handle key picture IDs
        if ((keyPicIds?.size ?: 0) > 0) {
            // The cached names and ids replace the element's maps. Every cached picture is then
            // marked as existing before the counts are set.
            val formElement = formBuilder.getFormElement<ImagePickerFormElement>(keyPicForm.ordinal)
            formElement.imageUrls.clear()
            formElement.imageUrls = keyPicNames ?: mutableMapOf()
            keyPicIds?.forEach { (uri, id) ->
                markPhotoAsExisting(formElement, uri, id)
            }
            formElement.imageCounts = keyPicIds ?: mutableMapOf()
        } else {
            // A missing key gives null JSON, and Gson then returns null, so nothing is loaded.
            // Malformed JSON is reported and leaves keyPicFormItems unchanged, because the
            // assignment is not reached.
            val keyPicJson = agreementFormInfo?.find { it.first == keyPicForm.value }?.second
            try {
                val items = Gson().fromJson<MutableList<PicFormItem>?>(
                    keyPicJson,
                    object : TypeToken<MutableList<PicFormItem>?>() {}.type
                )
                // This is set to null when no key pictures were stored.
                keyPicFormItems = items
                items?.also {
                    this.loadPicFormItems(keyPicForm, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.getInstance().recordException(e)
            }
        }


        // The same rule applies as for key pictures: cached ids win over the stored JSON. Bank
        // card pictures are marked through markPhotoAsExistingOnBind instead.
        if ((bankCardPicIds?.size ?: 0) > 0) {
            val formElement = formBuilder.getFormElement<ImagePickerFormElement>(rentCollect_BankCardPicForm.ordinal)
            formElement.imageUrls.clear()
            formElement.imageUrls = bankCardPicNames ?: mutableMapOf()
            bankCardPicIds?.forEach { (uri, id) ->
                markPhotoAsExistingOnBind(formElement, uri, id)
            }
            formElement.imageCounts = bankCardPicIds ?: mutableMapOf()

        } else {
            // A missing key or malformed JSON behaves as it does for key pictures. Here photoItems
            // is the field that gets updated or kept.
            val photoItemsJson =
                    agreementFormInfo?.find { it.first == rentCollect_BankCardPicForm.value }?.second
            try {
                val items = Gson().fromJson<MutableList<PicFormItem>?>(
                        photoItemsJson,
                        object : TypeToken<MutableList<PicFormItem>?>() {}.type
                )
                photoItems = items
                items?.also {
                    this.loadPicFormItems(rentCollect_BankCardPicForm, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.getInstance().recordException(e)
            }
        }


        // This is passed even when absent, so updateSecurityBondAmount receives null if no bond
        // amount was stored.
        val securityBondAmountString =
                agreementFormInfo?.find { it.first == securityBondAmount.value }?.second
        updateSecurityBondAmount(securityBondAmountString)

        // Runs only after every value and visibility has been applied. Both this call and
        // refreshFormState still run with suppressValidation set.
        callFormFunction("getValue", true)

        refreshFormState()

        // Cleared only on normal completion of the method.
        suppressValidation = false
    }



}
