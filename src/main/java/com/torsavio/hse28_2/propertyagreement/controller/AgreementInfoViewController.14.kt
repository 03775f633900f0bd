package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import com.thejuki.kformmaster.model.FormPickerDateElement as s_2
import app.forms.LoadFormResult
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import prefs.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Fragment for the agreement info form; it fills the option lists and sets element flags in
 * formBuilder from the LoadFormResult passed to didLoadForm.
 */
class AgreementInfoViewController : ErrorHandlingFragment(),
    AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate, AgreementFormDataModelDelegate {

    var action: AgreementFormDataModel.ACTION? = null
    lateinit var photoUriToName: Map<Uri, Int>
    lateinit var logTag72: String
    lateinit var lazyDelegate: Lazy<*>
    var delegate: AgreementInfoViewControllerDelegate? = null
    /**
     * Shown in the second-term rent reminder, so it reads 0 until a price is assigned.
     */
    var firstRentalPrice: Int = 0
    var leaseType: String? = null
    var isSubmitting = false
    var suppressValidation = false

    var agreementFormInfo: MutableList<Pair<String, String>>? = null
        set(value) {
            field = value
        }
    var formRemark: String? = null
    var firstTermsTenancy: Boolean = false
    var secondTermsTenancy: Boolean = false
    var showAssessmentSection: Boolean = false
    /**
     * Assigned in didLoadForm before the reminder text that reads it is built; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var cpiPercent: String
    var agreementInfo: LoadFormResult? = null
    var formId: String? = null
    lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView
    var photoUriToUrl: Map<Uri, String>? = null
    var isReady = false
    lateinit var lazyDependency: Lazy<*>

    /**
     * Stores the result even when the fragment is detached, but only builds options when isAdded,
     * because requireContext() throws once the fragment has no context.
     */
    override fun didLoadForm(loadFormResult: LoadFormResult?) {
        agreementInfo = loadFormResult
        var keyRelArray = ArrayList<CategoryItem>()
        if (isAdded) {
            // Each month value is both the option id and the argument formatted into the label.
            loadFormResult?.leaseDurationMonthProvided?.let { leaseDurationList ->
                for (vItem in leaseDurationList) {
                    keyRelArray.add(
                        CategoryItem(
                            vItem,
                            requireContext().resources.getString(
                                R.string.agreement_lease_term_month,
                                vItem
                            )
                        )
                    )
                }
            }
            var leaseItemsArray = ArrayList<CategoryItem>()
            loadFormResult?.leaseItemsAvailable?.let { vItems ->
                for (vItem in vItems) {
                    // The option id is the same in both languages; only the display name changes.
                    if (DefaultsKeys().appLang == APP_LANG.English.app_lang) {
                        leaseItemsArray.add(
                            CategoryItem(
                                vItem.additionalId, vItem.additionalNameEng
                            )
                        )
                    } else {
                        leaseItemsArray.add(
                            CategoryItem(
                                vItem.additionalId, vItem.additionalName
                            )
                        )
                    }
                }
            }

            var rentCollectMethodArray = ArrayList<CategoryItem>()
            loadFormResult?.rentCollectMethodsAvailable?.let { vItems ->
                for (vItem in vItems) {
                    // The collect-rent service option is listed only when the stored domainName
                    // matches and isWithinSubnet is true; every other method is always listed.
                    if (vItem.methodId == "HSE28_COLLECT_RENT_SERVICE") {
                        // only offered on this domain and when the device is within the subnet
                        if (AppPreferences.getString("domainName") == "https://www.property-portal.example") {
                            if (AppPreferences.getBoolean("isWithinSubnet", false)) {
                                run {
                                    rentCollectMethodArray.add(
                                        CategoryItem(
                                            vItem.methodId, vItem.methodName
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        rentCollectMethodArray.add(
                            CategoryItem(
                                vItem.methodId, vItem.methodName
                            )
                        )
                    }
                }
            }


            var subdivisionArray = ArrayList<CategoryItem>()
            loadFormResult?.subdividedTypes?.let { vItems ->
                for (vItem in vItems) {
                    subdivisionArray.add(
                        CategoryItem(
                            vItem.typeValue, vItem.typeName
                        )
                    )
                }
            }
            // The custom entry with id "0" is always at index 0, so the security bond list is
            // never empty, even when no maximum is sent or it cannot be parsed.
            var mContent = ArrayList<CategoryItem>()
            mContent.add(
                0, CategoryItem(
                    "0",
                    requireContext().resources.getString(R.string.common_custom)
                )
            )
            // WHOLE_FLAT is checked first, so a type containing both WHOLE_FLAT and BED uses
            // whole-month steps. A type matching neither branch gets only the custom entry.
            if (leaseType?.contains("WHOLE_FLAT") == true) {
                loadFormResult?.securityBondAmountMonthMax?.let { vItems ->
                    vItems.let {
                        AppUtils.stringToIntOrNull(vItems)?.let {
                            // Whole-month steps: a maximum of "3" adds 1, 2 and 3 after the custom
                            // entry. A maximum of 0 or less gives an empty range and adds nothing.
                            for (i in 1..it) {
                                mContent.add(
                                    CategoryItem(
                                        i.toString(),
                                        requireContext().resources.getString(
                                            R.string.agreement_lease_term_month,
                                            i.toString()
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
                (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as SingleSelectFormItem).setOptions(
                    getFormItems()
                )
            } else if (leaseType?.contains("BED") == true || leaseType?.contains("SUB_DIVIDED") == true) {
                loadFormResult?.securityBondAmountMonthMax?.let { vItems ->
                    vItems.let {
                        AppUtils.parseDoubleOrNull(vItems)?.toDouble()?.let {
                            // half-month steps up to the maximum
                            var i = 0.0
                            // The step is added before the entry, so the first entry is 0.5, not
                            // 0. For a maximum of 2 the loop adds 0.5, 1, 1.5 and 2.
                            while (i < it) {
                                i += 0.5
                                // "0.##" drops trailing zeros, so 1.0 becomes "1" and 1.5 stays
                                // "1.5"; that string serves as both id and label.
                                val df = DecimalFormat("0.##").apply {
                                    roundingMode = RoundingMode.FLOOR
                                }
                                mContent.add(
                                    CategoryItem(
                                        df.format(i).toString(),
                                        requireContext().resources.getString(
                                            R.string.agreement_lease_term_month,
                                            df.format(i)
                                                .toString()
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
                (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as SingleSelectFormItem).setOptions(
                    getPhotoItems()
                )
            }
            (formBuilder.getFormElement(
                FormTag.leaseRoomTypeType.ordinal
            ) as SingleSelectFormItem).apply {
                // The flag passed is false when the server sent no room types.
                G0(subdivisionArray.size > 0)
                setOptions(subdivisionArray)
            }
            (formBuilder.getFormElement(
                FormTag.leaseDurationMonths.ordinal
            ) as SingleSelectFormItem).apply {
                // The flag passed is false when the server sent no lease durations.
                G0(keyRelArray.size > 0)
                setOptions(keyRelArray)
            }
            (formBuilder.getFormElement(
                FormTag.leaseAdditionalLeasedItems.ordinal
            ) as PickerFormItem).setOptions(leaseItemsArray)
            (formBuilder.getFormElement(FormTag.rentCollect_Method.ordinal) as SingleSelectFormItem).setOptions(
                rentCollectMethodArray
            )


            (formBuilder.getFormElement(FormTag.rentCollect_Method_reminder.ordinal) as SpannableFormElement).apply {
                z0(loadFormResult?.rentCollectMethodRepresentNote)
            }

            (formBuilder.getFormElement(FormTag.rentCollect_Method_reminder.ordinal) as SpannableFormElement).apply {
                z0(loadFormResult?.rentCollectMethodRepresentNote)
            }


            (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder2.ordinal) as SpannableFormElement).apply {
                G0(true)
                z0(loadFormResult?.noteLeaseAgreementTermPeriodicTenancy)
            }


            (formBuilder.getFormElement(FormTag.isIndependentElecGasWaterReminder.ordinal) as SpannableFormElement).apply {
                z0(loadFormResult?.individualGasWaterElecWord)
            }


            (formBuilder.getFormElement(FormTag.securityBondAmountMonth.ordinal) as SingleSelectFormItem).apply {
                setOptions(mContent)
            }
            (formBuilder.getFormElement(FormTag.leaseStartDate.ordinal) as s_2).b()
            loadFormResult?.let {
                // A maxPercent of 0 or less leaves the percent field's text unchanged.
                it.maxPercent.takeIf { it > 0 }
                    ?.let { (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement).apply { n0(requireContext().resources.getString(R.string.agreement_max,it.toString())) } }
            }

            // When the government-rate setting is fixed, the reminder's flag follows the
            // landlord-responsible value. Otherwise the reminder gets false and the editable field
            // gets true.
            if ((loadFormResult?.isFeeResponsibleGovRateFixed == true)) {
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_gov_rate_reminder.ordinal) as SpannableFormElement).apply {
                    G0(loadFormResult?.isFeeLandlordResponsibleGovRate == true)
                }
            } else {
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_gov_rate_reminder.ordinal) as SpannableFormElement).apply {
                    G0(false)
                }
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_gov_rate.ordinal) as TextFormElement2).apply {
                    G0(true)
                }
            }
            // Same rule as the government rate, applied to the management fee.
            if ((loadFormResult?.isFeeResponsibleManagementFeeFixed == true)) {
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_management_fee_reminder.ordinal) as SpannableFormElement).apply {
                    G0(loadFormResult?.isFeeLandlordResponsibleManagementFee==true)

                }
            } else {
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_management_fee_reminder.ordinal) as SpannableFormElement).apply {
                    G0(false)
                }
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_management_fee.ordinal) as TextFormElement2).apply {
                    G0(true)
                }
            }
            (formBuilder.getFormElement(FormTag.fee_include_water_etc_unity_reminder.ordinal) as SpannableFormElement).apply {
                G0(loadFormResult?.isFeeIncludeWaterEtcUnity==true)
            }
            (formBuilder.getFormElement(FormTag.leaseAgreementTerm.ordinal) as RadioButtonField).apply {
                // Whole flats and other lease types get different option sets for the agreement
                // term.
                if (leaseType?.contains("WHOLE_FLAT") == true) {
                    setOptions(getLeaseRoomItems())
                } else {
                    setOptions(getSeparatedUtilityItems())
                }
            }
            // Only a new form copies the three tenancy flags from the result. Old entries are
            // removed before adding so each key appears once, with the value "1" or "0".
            if (action == AgreementFormDataModel.ACTION.new_) {
                showAssessmentSection=agreementInfo?.isShowAssessmentSection == true
                secondTermsTenancy = agreementInfo?.isSecondTermsTenancy == true
                firstTermsTenancy = agreementInfo?.isFirstTermsTenancy == true
                agreementFormInfo?.removeIf { it.first == "isFirstTermsTenancy" }
                agreementFormInfo?.removeIf { it.first == "isSecondTermsTenancy" }
                agreementFormInfo?.removeIf { it.first == "show_assessment_section" }
                agreementFormInfo?.add(
                    Pair(
                        "isFirstTermsTenancy",
                        if (agreementInfo?.isFirstTermsTenancy == true) "1" else "0"
                    )
                )
                agreementFormInfo?.add(
                    Pair(
                        "isSecondTermsTenancy",
                        if (agreementInfo?.isSecondTermsTenancy == true) "1" else "0"
                    )
                )
                agreementFormInfo?.add(
                    Pair(
                        "show_assessment_section",
                        if (agreementInfo?.isShowAssessmentSection == true) "1" else "0"
                    )
                )
            }
            // A null reference URL clears any earlier remark.
            formRemark = loadFormResult?.rentIncreaseMaxReferenceUrl
            // Falls back to "10" when the result has no maximum, so the reminder reads "10%".
            cpiPercent = loadFormResult?.secondTermAddSubPercentageMax ?: "10"
            // When saved form values exist, they are reapplied in a coroutine on the main thread
            // and dialogs are dismissed after the refresh. Otherwise the element flags below are
            // set directly from the load result.
            if ((agreementFormInfo?.size ?: 0) > 0) {
                CoroutineScope(Dispatchers.Main).launch {
                    refreshItems(this@AgreementInfoViewController, getAgreementFormInfo2())
                    withContext(Dispatchers.Main) {
                        AppUtils.dismissFragmentDialogs(this@AgreementInfoViewController)
                    }
                }
            } else {
                // The three assessment-number elements get true only when the result asks for that
                // section; nothing here passes false to them.
                if(agreementInfo?.isShowAssessmentSection==true){
                    (formBuilder.getFormElement(FormTag.lease_assessment_no_title.ordinal) as FormHeaderElement).apply {
                        G0(true)
                    }
                    (formBuilder.getFormElement(FormTag.lease_assessment_no_reminder.ordinal) as SpannableFormElement).apply {
                        G0(true)
                    }
                    (formBuilder.getFormElement(FormTag.lease_assessment_no.ordinal) as FormCustomEditTextElement).apply {
                        G0(true)
                    }
                }

                if (leaseType?.contains("WHOLE_FLAT") == true) {
                    (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as SingleSelectFormItem).apply {
                        G0(true)
                    }
                } else if (leaseType?.contains("BED") == true || leaseType?.contains("SUB_DIVIDED") == true) {
                    (formBuilder.getFormElement(FormTag.is_second_term_tenancy_agreement.ordinal) as FormHeaderElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.is_second_term_tenancy_rent_change.ordinal) as SpannableFormElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.is_second_term_tenancy_rent_change_reminder.ordinal) as SpannableFormElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                        // Two lines joined by a newline, for example a first rental price of 8000
                        // with cpiPercent "10" gives the price line followed by the CPI line with
                        // "10%".
                        z0(
                            requireContext().resources.getString(
                                R.string.agreement_lease_first_rental_price,
                                firstRentalPrice.toString()
                            ) + "\n" +
                                    requireContext().resources.getString(
                                        R.string.agreement_lease_lease_second_CPI_reminder,
                                        "$cpiPercent%"
                                    )
                        )
                    }
                    (formBuilder.getFormElement(FormTag.previous_ar2_form_number.ordinal) as FormCustomEditTextElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.second_term_add_sub_percentage.ordinal) as FormCustomEditTextElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.second_term_rent_price.ordinal) as FormCustomEditTextElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as SingleSelectFormItem).apply {
                        G0(agreementInfo?.isFirstTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement).apply {
                        G0(false)
                    }
                    (formBuilder.getFormElement(FormTag.rentIncreasseMaxPerCPI.ordinal) as c_2).apply {
                        G0(false)
                    }
                    // For a second-term tenancy the bond-notes element gets true, and both bond
                    // inputs get false.
                    if (agreementInfo?.isSecondTermsTenancy == true) {
                        (formBuilder.getFormElement(FormTag.securityMaxBondNotes.ordinal) as SpannableFormElement).apply {
                            G0(agreementInfo?.isSecondTermsTenancy == true)
                        }
                        (formBuilder.getFormElement(FormTag.securityBondAmountMonth.ordinal) as SingleSelectFormItem).apply {
                            G0(false)
                        }
                        (formBuilder.getFormElement(FormTag.securityBondAmount.ordinal) as FormCustomEditTextElement).apply {
                            G0(false)
                        }
                    }
                }
                // This path dismisses dialogs synchronously; the other path does it after the
                // coroutine refresh.
                AppUtils.dismissFragmentDialogs(this@AgreementInfoViewController)
                // Reset only on this path. When saved values are refreshed, the coroutine above
                // leaves the flag as it is.
                suppressValidation=false
            }
        }
    }

}
