package com.torsavio.hse28_2.propertyagreement.controller

import android.util.Log
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormPickUpPhotoElement
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import estate2.Estate
import app.forms.PicFormItem
import hk.com.squarefoot.app.R
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.AppPreferences
import formbuilder.FormBuilder

class AgreementInfoViewController : BaseViewController(),
    AgreementFormInfoDataModelDelegate,
    AgreementFormDataModelDelegate,
    AutoTextPopup_ViewControllerDelegate,
    Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate {
    private var firstTermsTenancy : Boolean = false
    private var secondTermsTenancy : Boolean = false
    private var showAssessmentSection : Boolean = false
    private lateinit var formBuilder : FormBuilder
    private val formData : MutableList<Pair<String, String>>

    private val filterDelegate: AutoTextPopupController by lazy { AutoTextPopupController(this) }

    private val leaseTermItems by lazy {
        mutableListOf(
            SelectableItem("PERIODIC_TENANCY", getString(R.string.agreement_lease_term_periodic), true),
            SelectableItem("FIXED_TERM_LEASE", getString(R.string.agreement_lease_term_once))
        )
    }

    /**
     * Offers only the periodic option, unlike leaseTermItems, which also lists the fixed-term
     * lease.
     */
    private val periodicLeaseTermItems by lazy {
        mutableListOf(
            SelectableItem("PERIODIC_TENANCY", getString(R.string.agreement_lease_term_periodic), true)
        )
    }


    private var action: AgreementFormDataModel.ACTION? = null
    private var cpiPercent: String
    private var securityMaxBondNotes: String? = null
    private var firstRentalPrice = 0
    private var selectedEstate: Estate? = null
    private var agreementBuyRents: String? = null
    private var leaseType: String? = null


    private val logTag: String


    private fun SpannableFormElement.setupGovRateLabel() {
        B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        e0(true)
        S0(false)
        z0(getString(R.string.agreement_lease_gov_rate))
        T().add { s, _ ->
            Log.i(logTag, "rentCollect_Method_reminder: $s")
        }
    }

    private fun TextFormElement2.setupGovRateSwitch() {
        z0(getString(R.string.agreement_lease_gov_rate))
        L0("1")
        K0("0")
        E0("0")
        e0(true)
        x0(1)
        G0(false)
        T().add { s, _ ->

            Log.i(logTag, "fee_landlord_responsible_management_fee: $s")
        }
    }
private fun SpannableFormElement.setupSecondAssessmentReminder() {
        z0(getString(R.string.agreement_lease_second_assessment_reminder))
        B0(ContextCompat.getColor(requireContext(), R.color.color_black))
        e0(false)
        S0(false)
        G0(false)

        T().add { s, _ ->
            Log.i(logTag, "rentCollect_Method_reminder: $s")
        }
    }
    private fun TextViewFormField.setupRentIncreaseHeader() {
        z0(getString(R.string.agreement_lease_rent_increase))
        e0(false)
    }

    private fun TextViewFormField.setupSecondAssessmentNoHeader() {
        z0(getString(R.string.agreement_lease_second_assessment_no))
        e0(false)
        G0(false)
    }

    private fun TextViewFormField.setupEstateNameHeader() {
        z0(getString(R.string.property_list_estate_name))
        e0(false)
        K0(true)
    }

    /**
     * Rebuilds formData from scratch, so repeated saves never duplicate pairs. Only elements with
     * a tag of 0 or more, U() true and a non-empty form key are read. Returns true when none of
     * those elements has an error set in q(), and false otherwise.
     */
    private fun collectFormData() : Boolean {
        formData.clear()
        view?.clearFocus()

        // Stays true until the first read element reports a non-null q(); it never flips back.
        var firstFormElementError = true
        for (formElement in formBuilder.elements) {
            if (formElement.H() > -1) {
                if (formElement.U()) {
                    if (getFormKey(formElement.H()).isNotEmpty()) {
                        Log.i(
                            logTag,
                            "tag:${formElement.H()} form_key:${getFormKey(formElement.H())}"
                        )


                        if (firstFormElementError == true) {
                            if (formElement.q() != null) {
                                firstFormElementError = false
                            }
                        }

                        val form_key = getFormKey(formElement.H())
                        if (form_key.isNotEmpty()) {
                            Log.i(logTag, "form_key - $form_key  value:${(formElement.R())}")
                            val tag = formElement.H()
                            // The estate comes from selectedEstate, not from the element. An empty
                            // string is sent when no estate is chosen.
                            if (tag == FormTag.addressCatId.ordinal) {
                                formData.add(Pair(form_key, selectedEstate?.value ?: ""))
                            } else if (tag == FormTag.addressStateId.ordinal) {
                                // The element value must be a ListItem. The pair is skipped when
                                // its id is null or empty.
                                val li =
                                    formElement.R() as ListItem


                                val state_id = li.id
                                if (state_id?.isNotEmpty() == true) {
                                    formData.add(Pair(form_key, state_id))
                                }

                            } else if (tag == FormTag.keyPicForm.ordinal) {
                                val photoElement = (formElement as FormPickUpPhotoElement)
                                val selectedItems = photoElement.imageCounts
                                val imgWidths = photoElement.imageWidths
                                val imgUrls = photoElement.imageUrls


                                // The key photo pair is added only when photos were picked. This
                                // differs from the bank-card form below.
                                if (selectedItems.isNotEmpty()) {
                                    if (action == AgreementFormDataModel.ACTION.new_) {
                                        val selectedItemsJson =
                                            getGson().toJson(selectedItems)
                                        val selectedImgsJson =
                                            getGson().toJson(imgUrls)

                                        AppPreferences.putString(
                                            "keyPicFormInfo", selectedItemsJson
                                        )
                                        AppPreferences.putString(
                                            "keyPicFormUploadedInfo", selectedImgsJson
                                        )
                                    }
                                    var r = buildUploadImagesJson(
                                        selectedItems,
                                        imgWidths,
                                        imgUrls,
                                        keyPicFormItems
                                    )

                                    // A null result still produces a pair with an empty string, so
                                    // the key is always sent.
                                    if (r == null) r = ""
                                    formData.add(Pair(form_key, r))
                                }


                            } else if (tag == FormTag.rentCollect_BankCardPicForm.ordinal) {
                                val photoElement = (formElement as FormPickUpPhotoElement)
                                val selectedItems = photoElement.imageCounts
                                val imgWidths = photoElement.imageWidths
                                val imgUrls = photoElement.imageUrls



                                // For a new agreement the picked items and image URLs are also
                                // stored in preferences under fixed keys. For the bank-card form
                                // they are stored even when nothing is picked.
                                if (action == AgreementFormDataModel.ACTION.new_) {
                                    val selectedItemsJson =
                                        getGson().toJson(selectedItems)
                                    val selectedImgsJson =
                                        getGson().toJson(imgUrls)

                                    AppPreferences.putString(
                                        "rentCollect_BankCardPicFormInfo",
                                        selectedItemsJson
                                    )
                                    AppPreferences.putString(
                                        "rentCollect_BankCardPicFormUploadedInfo",
                                        selectedImgsJson
                                    )
                                }


                                var r = buildUploadImagesJson(
                                    selectedItems,
                                    imgWidths,
                                    imgUrls,
                                    photoItems
                                )

                                if (r == null) r = ""
                                formData.add(Pair(form_key, r))


                            } else if (tag == FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) {
                                var max_amount = (formElement).S()
                                // Every "na" substring is removed before the value is sent.
                                max_amount = max_amount.replace("na", "")
                                formData.add(Pair(form_key, max_amount))
                            } else if (tag == FormTag.specificTerms.ordinal) {
                                if (((formElement)).S()
                                        .isNotEmpty() == true
                                ) {
                                    // Comma-separated entries become a JSON array. Blank entries
                                    // are dropped, but kept entries are not trimmed, and no pair
                                    // is added when all entries are blank.
                                    val idsWithName =
                                        (formElement).S().split(
                                            ","
                                        )
                                    val specificTerms = arrayListOf<String>()

                                    idsWithName.forEach {
                                        if(it.trim().isNotEmpty()==true) {
                                            specificTerms.add(it)
                                        }

                                    }

                                    if (specificTerms.isNotEmpty() == true) {
                                        val specificTermsJson = getGson().toJson(specificTerms)
                                        formData.add(
                                            Pair(
                                                form_key,
                                                specificTermsJson
                                            )
                                        )


                                    }
                                }


                            } else if (tag == (FormTag.second_term_add_sub_percentage).ordinal) {
                                if (((formElement)).S()
                                        .isNotEmpty() == true
                                ) {

                                    val s = (formElement).S()
                                    formData.add(Pair(form_key, s))

                                } else {
                                    // The percentage field was left empty, so it is derived from
                                    // the second-term rent instead. Either field alone is enough
                                    // to fill both keys.
                                    val second_term_rent_price =
                                        (formBuilder.getFormElement(FormTag.second_term_rent_price.ordinal) as FormCustomEditTextElement).S()
                                    if (second_term_rent_price.isNotEmpty()) {
                                        val price =
                                            AppUtils.intToDoubleOrNull(firstRentalPrice) ?: 0.0
                                        val p2d =
                                            AppUtils.parseDoubleOrNull(second_term_rent_price) ?: 0.0
                                        // Percent change from the first-term rent, e.g. first
                                        // 10000 and second 10550 give (550 / 10000) * 100 = 5.5.
                                        val percentage = ((p2d - price) / price) * 100
                                        // RoundingMode.DOWN truncates toward zero to one decimal
                                        // place, so 5.56 becomes 5.5 and -3.46 becomes -3.4.
                                        // stripTrailingZeros turns 5.0 into 5.
                                        val percentageRounded =   BigDecimal(percentage)
                                            .setScale(1, RoundingMode.DOWN).stripTrailingZeros()
                                        if (percentageRounded != null) formData.add(
                                            Pair(
                                                form_key,
                                                percentageRounded.toString()
                                            )
                                        )

                                    }
                                }


                            } else if (tag == (FormTag.second_term_rent_price).ordinal) {
                                if (((formElement)).S()
                                        .isNotEmpty() == true
                                ) {
                                    val s = (formElement).S()
                                    formData.add(Pair(form_key, s))
                                } else {

                                    // The rent field was left empty, so it is derived from the
                                    // percentage. This mirrors the branch above.
                                    val second_term_add_sub_percentage =
                                        (formBuilder.getFormElement(FormTag.second_term_add_sub_percentage.ordinal) as FormCustomEditTextElement).S()

                                    if (second_term_add_sub_percentage.isNotEmpty()) {
                                        val price = firstRentalPrice
                                        val p2d =
                                            (AppUtils.parseDoubleOrNull(second_term_add_sub_percentage)
                                                ?: 0.0) / 100
                                        // New rent is the first rent scaled by the percentage,
                                        // e.g. 10000 + 0.05 * 10000 = 10500. Despite its name,
                                        // percentage holds a rent amount.
                                        val percentage = (price) + (p2d * (price))

                                        val percentageRounded =
                                            AppUtils.doubleToIntOrNull(percentage)
                                        if (percentageRounded != null) formData.add(
                                            Pair(
                                                form_key,
                                                percentageRounded.toString()
                                            )
                                        )

                                    }
                                }


                            } else {
                                if (((formElement)).S()
                                        .isNotEmpty() == true
                                ) {
                                    val s = (formElement).S()
                                    formData.add(Pair(form_key, s))
                                }
                            }

                        }
                    }
                }

            }
        }



        Log.i(logTag, "formData - ${formData.size}")
        // The three tenancy flags are appended as "1" or "0" on both paths. Only a new agreement
        // persists the whole list, flags included, as JSON under "agreementFormInfo".
        if (action == AgreementFormDataModel.ACTION.new_) {

            formData.add(Pair("isFirstTermsTenancy", if(firstTermsTenancy==true) "1" else "0"))
            formData.add(Pair("isSecondTermsTenancy", if(secondTermsTenancy==true) "1" else "0"))
            formData.add(Pair("show_assessment_section", if(showAssessmentSection==true) "1" else "0"))
            val json = getGson().toJson(formData)
            AppUtils.putPreference(json, "agreementFormInfo")

            return firstFormElementError

        } else {
            formData.add(Pair("isFirstTermsTenancy", if(firstTermsTenancy==true) "1" else "0"))
            formData.add(Pair("isSecondTermsTenancy", if(secondTermsTenancy==true) "1" else "0"))
            formData.add(Pair("show_assessment_section", if(showAssessmentSection==true) "1" else "0"))

            // Added only on the non-new path and only when a note exists.
            securityMaxBondNotes?.let { formData.add(Pair("securityMaxBondNotes", it)) }

        }

        return firstFormElementError
    }

    // Marks invalid fields; with reminder set, scrolls to the first one and shows an alert.
    private fun validateForm(reminder: Boolean): Boolean {
        val invalidPositions = ArrayList<Int>()
        view?.clearFocus()

        var isValid = true
        for (formElement in formBuilder.elements) {
            // Only keyed, used elements that p() reports as invalid contribute a scroll position.
            if (formElement.H() > -1 && formElement.U() && getFormKey(formElement.H()).isNotEmpty() && formElement.p()) {
                Log.i(logTag, "tag:${formElement.H()} form_key:${getFormKey(formElement.H())}")
                getElementPosition(formElement)?.let { invalidPositions.add(it) }
            } else if (formElement.H() == FormTag.second_term_add_sub_percentage.ordinal && secondTermsTenancy) {
                val percentage = AppUtils.parseDoubleOrNull(formElement.S())
                val cap = AppUtils.parseDoubleOrNull(cpiPercent)
                // The cap message is set or cleared only when both the entered percentage and
                // cpiPercent parse. Otherwise the element's existing error is left unchanged.
                if (cap != null && percentage != null) {
                    if (percentage > cap) {
                        formElement.k0(getString(R.string.form_capped_at, "$cpiPercent%"))
                    } else {
                        formElement.k0(null)
                    }
                }
            }
            // Validity depends on q() of every element, including untagged ones, so an error set
            // by the cap check above also fails the form.
            if (formElement.q() != null) {
                isValid = false
            }
        }
        if (!isValid && reminder) {
            // Scrolls to the first recorded invalid field, or to the top when none was recorded.
            rv_property_agreement_info.v1(invalidPositions.firstOrNull() ?: 0)
            AppUtils.showAlertDialog(
                this,
                context,
                requireContext().getString(R.string.form_invalid_msg),
                positiveButtonText = requireContext().getString(R.string.common_confirm)
            )
        }
        return isValid
    }

    private fun closeAndPopBackStack() {
        // parentFragmentManager throws when the fragment is not attached, so a late call returns
        // early.
        if (!isAdded) return
        AppUtils.hideKeyboardForFragment(this)
        filterDelegate.dismiss()
        parentFragmentManager.popBackStack()
    }

    private lateinit var rv_property_agreement_info: RecyclerView

    private fun isSectionApplicable(section: String): Boolean {
        // Every section requires a LEASE agreement. Unknown section names are never applicable.
        return when (section) {
            "SUB_DIVIDED" -> agreementBuyRents == "LEASE" && leaseType == "SUB_DIVIDED"
            "BED" -> agreementBuyRents == "LEASE" && leaseType == "BED"
            "SUB_DIVIDEDBED" -> agreementBuyRents == "LEASE" && (leaseType == "BED" || leaseType == "SUB_DIVIDED")
            else -> false
        }
    }

    private var keyPicFormItems: List<PicFormItem>? = null
    private var photoItems: List<PicFormItem>? = null

    private fun createSaveCallback(): () -> Unit {
        return {
            if (canSubmit()) {
                // Collection reads form views, so it runs on the main dispatcher. Nothing happens
                // when canSubmit() is false.
                CoroutineScope(Dispatchers.Main).launch {
                    val firstFormElementError = collectFormData()
                    notifyDelegateAndSaveCoroutine(formData, this@AgreementInfoViewController, firstFormElementError)
                }
            }
        }
    }

    private fun SpannableFormElement.setupRentIncreaseLabel() {
        B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        e0(false)
        S0(false)
        G0(false)
        T().add { s, _ ->
            Log.i(logTag, "rentIncreaseCasePeriodicLease_reminder: $s")
        }
    }
}
