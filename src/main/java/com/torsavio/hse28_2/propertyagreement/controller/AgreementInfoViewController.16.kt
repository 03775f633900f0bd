package com.torsavio.hse28_2.propertyagreement.controller

import app.swipe.ActionRunner
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.listenFragmentResult
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.showLoading
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementInfoFormData
import app.forms.PicFormItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.search.AppNavigation

class AgreementInfoViewController : ErrorHandlingFragment(), AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {

    val logTag72 = AgreementInfoViewController::class.java.simpleName

    /**
     * Each entry's value is the form key it stands for. Several entries share the empty value, so
     * only the enum name tells them apart; a lookup by value cannot find them. Some values also
     * differ from the entry name (leaseRoomTypeType maps to "lease_subdivided_type").
     */
    enum class FormTag(val value: String) {
        addressCatId("addressCatId"),
        AdEstateInputType("AdEstateInputType"),
        addressStateId("addressStateId"),
        addressBlockName("addressBlockName"),
        addressFloor("addressFloor"),
        addressUnit("addressUnit"),
        addressChi("addressChi"),
        addressEng("addressEng"),
        leaseAgreementTerm("leaseAgreementTerm"),

        leaseStartDate("leaseStartDate"),
        leaseDurationMonths("leaseDurationMonths"),

        leaseRoomTypeTitle(""),
        leaseRoomTypeType("lease_subdivided_type"),
        leaseRoomTypeNo("lease_subdivided_room_no"),
        leaseRoomTypeSaleable("lease_subdivided_area"),

        leaseRoomInfoTitle(""),
        leaseSubdividedRoomHasToilet("lease_subdivided_room_has_toilet"),
        leaseSubdividedRoomHaswindow("lease_subdivided_room_has_window"),
        leaseSubdividedRoomHaskitchen("lease_subdivided_room_has_kitchen"),
        leaseDurationReminder(""),

        leaseEndDate("leaseEndDate"),
        leaseEndDateNote("leaseEndDateNote"),

        leaseAdditionalLeasedItems("leaseAdditionalLeasedItems"),
        leaseAdditionalLeasedItemsDesc("leaseAdditionalLeasedItemsDesc"),
        leaseItemsAvailable("leaseItemsAvailable"),

        rentAmountPerMonth("rentAmountPerMonth"),
        rentAmountFreePeriods("rentAmountFreePeriods"),
        rentAmountPerMonthStartDate("rentAmountPerMonthStartDate"),

        rentCollect_Method("rentCollect_Method"),
        rentCollect_Method_reminder(""),
        rentCollect_MethodOther("rentCollect_MethodOther"),
        rentCollect_BankCardPicForm("rentCollect_BankCardPicForm"),

        rentCollect_BankName("rentCollect_BankName"),
        rentCollect_BankAccountName("rentCollect_BankAccountName"),
        rentCollect_BankAccountNo("rentCollect_BankAccountNo"),

        securityBondAmountMonth("securityBondAmountMonth"),
        securityBondAmount("securityBondAmount"),
        securityMaxBondNotes("securityMaxBondNotes"),

        rentIncreaseCasePeriodicLease_reminder2(""),
        rentIncreaseCasePeriodicLease_reminder("rentIncreaseCasePeriodicLease_reminder"),

        rentIncreaseCasePeriodicLeaseMaxAmountMethod("rentIncreaseCasePeriodicLeaseMaxAmountMethod"),
        rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent("rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent"),
        rentIncreasseMaxPerCPI(""),
        keyPicForm("keyPicForm"),
        petsAllowed("petsAllowed"),
        petsAllowedDesc("petsAllowedDesc"),
        subletRight("subletRight"),
        subletRightDesc("subletRightDesc"),

        isWifiProvided("isWifiProvided"),
        wifiProvidedName("wifiProvidedName"),
        wifiProvidedPW("wifiProvidedPW"),

        //metered cost block
        isIndependentElecGasWater("isIndependentElecGasWater"),
        isIndependentElecGasWaterReminder(""),
        separatedMetered_elec("separatedMetered_elec"),
        separatedMetered_gas("separatedMetered_gas"),
        separatedMetered_water("separatedMetered_water"),
        separatedMetered_elec_current_reading("separatedMetered_elec_current_reading"),
        separatedMetered_gas_current_reading("separatedMetered_gas_current_reading"),
        separatedMetered_water_current_reading("separatedMetered_water_current_reading"),

        separatedMetered_unity_deposit("separatedMetered_unity_deposit"),
        separatedMetered_unity_deposit_max("separatedMetered_unity_deposit_max"),
        separatedMetered_service_charge_percent("separatedMetered_service_charge_percent"),
        separatedMetered_service_charge_percent_max("separatedMetered_service_charge_percent_max"),

        // commission and other cost
        commissionFeeForLandlordAmount("commissionFeeForLandlordAmount"),
        commissionFeeForTenantBuyerAmount("commissionFeeForTenantBuyerAmount"),
        commissionFee5050(""),
        fee_landlord_responsible_management_fee("fee_landlord_responsible_management_fee"),
        fee_landlord_responsible_gov_rate("fee_landlord_responsible_gov_rate"),

        fee_landlord_responsible_management_fee_reminder(""),
        fee_landlord_responsible_gov_rate_reminder(""),

        fee_include_water_etc_unity_reminder(""),
        includeInitialReceiptsReminder(""),
        includeInitialReceipts("includeInitialReceipts"),

        specificTerms("specificTerms"),

        is_second_term_tenancy_agreement(""),
        is_second_term_tenancy_rent_change(""),
        is_second_term_tenancy_rent_change_reminder(""),

        reset_second_term_rent_price(""),
        previous_ar2_form_number("previous_ar2_form_number"),
        second_term_add_sub_percentage("second_term_add_sub_percentage"),
        second_term_rent_price("second_term_rent_price"),

        lease_assessment_no_title(""),
        lease_assessment_no_reminder(""),
        lease_assessment_no("lease_assessment_no"),

        isFirstTermsTenancy(""),
        isSecondTermsTenancy(""),

        show_assessment_section(""),

        rent_increase_max_reference_url(""),

        AddressReset(""),
    }

    var errorMessage: String? = null
    var draftId: String? = null

    /**
     * Must be assigned before primaryFormInfoModel is read. Otherwise the getter throws
     * UninitializedPropertyAccessException.
     */
    lateinit var agreementModelLazy: Lazy<AgreementFormInfoDataModel>
    val primaryFormInfoModel: AgreementFormInfoDataModel get() = agreementModelLazy.value
    /**
     * The same rule holds for secondFormInfoModel: it must be assigned before that getter is read.
     */
    lateinit var secondaryFormInfoModel: Lazy<AgreementFormInfoDataModel>
    val secondFormInfoModel: AgreementFormInfoDataModel get()  = secondaryFormInfoModel.value

    var titleView: TextView? = null
    val gridSpanCount: Int = 0

    var keyPicIds: Map<Uri, Int>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(logTag72)
        ActionRunner().execute(createSaveCallback())
        parentFragmentManager.n { showDialogIfTopmost(this) }
        updateBackStackState(parentFragmentManager.u0())
        setupViews()
        setRetryAction(createReloadCallback())
        // The loading indicator is shown before any form data is read, so the user sees progress
        // while the data arrives.
        CoroutineScope(Dispatchers.Main).launch {
            showLoading()

            setSubDividedFlag(this@AgreementInfoViewController, true)

            // check action new or not
            when (getFormAction(this@AgreementInfoViewController)) {
                // A new form takes its field values and key picture maps from the stored form data
                // straight away.
                AgreementFormDataModel.ACTION.new_ -> {
                    agreementFormInfo = getAgreementFormStoreData(this@AgreementInfoViewController).agreementFormInfo
                    setPhotoIndexMap(this@AgreementInfoViewController, getAgreementFormStoreData(this@AgreementInfoViewController).keyPicFormInfo)
                    setPhotoNameMap(this@AgreementInfoViewController, getAgreementFormStoreData(this@AgreementInfoViewController).keyPicFormUploadedInfo)
                }
                else -> {
                    // wait for the form data sent with the "ToAgreementInfo" result
                    listenFragmentResult(
                        "ToAgreementInfo"
                    ) { _requestKey, _bundle ->
                        val agreementFormInfoData =
                            _bundle.getParcelable<AgreementInfoFormData>("AgreementInfoFormData")
                        // If the bundle has no "AgreementInfoFormData" entry, agreementFormInfo is
                        // set to null here.
                        agreementFormInfo = agreementFormInfoData?.agreementInfoFormData

                        Log.i(getLogTag(), "ToAgreementInfo done")
                    }
                }
            }

            // Defaults are applied after the branch above. In the non-new case, agreementFormInfo
            // is filled only when the result callback runs.
            applyFormDefaults(this@AgreementInfoViewController)

            withContext(Dispatchers.Main) {
                SubmitAgreementInfoCoroutine(this@AgreementInfoViewController).SubmitAgreementInfoRun()
            }
        }
    }

    // builds the JSON list of the selected pictures that have been uploaded and are not marked for deletion
    fun buildUploadedPicsJson(selectedItems:  Map<Uri, Int>?, deleteImage:  Map<Uri, Int>?, uploadedImageWithUri:  Map<Uri, String>?, uploadedPicFormItems: List<PicFormItem>? ): String? {
        // Pictures are added in the iteration order of selectedItems' keys, so the JSON order
        // follows the selection map.
        var uploadedPics = mutableListOf<MutableMap<String, String>>()
        // A null or empty selectedItems gives an empty list, which serializes to "[]".
        selectedItems?.keys?.forEach { uri ->
            //check the image has been uploaded
            if (uploadedImageWithUri?.get(uri) != null) {
                //skip images marked for deletion
                if (deleteImage != null && !deleteImage.containsKey(uri)) {
                    //find the uploaded picture with this uri
                    var uploadedPic: PicFormItem? = uploadedPicFormItems?.firstOrNull { it.uploadTempUrl == "${uri}"}
                    //check uploadedPic null
                    if (uploadedPic == null) {
                        // No matching uploaded item exists, so the entry is built from the file
                        // name alone. pic_id is left empty.
                        val filename = uploadedImageWithUri?.get(uri)
                        if (filename != null) {
                            val picInfo = mutableMapOf<String, String>()
                            picInfo["pic_id"] = ""
                            picInfo["pic_file_name"] = filename
                            // The extension is always written as "jpg" here. Only the pdf flag
                            // looks at the file name.
                            picInfo["pic_file_extension"] = "jpg"
                            picInfo["pic_is_tif"] = "0"
                            picInfo["upload_temp_url"] = uri.toString()
                            // The match is case-insensitive and looks anywhere in the name. For
                            // example, "Scan.PDF" gives pic_is_pdf "1".
                            if (filename.contains(".pdf", ignoreCase = true)) {
                                picInfo["pic_is_pdf"] = "1"
                            } else {
                                picInfo["pic_is_pdf"] = "0"
                            }
                            uploadedPics.add(picInfo)
                        }
                    } else {
                        // This is an already uploaded item, so its id, name, tif and pdf flags
                        // come from the PicFormItem. The extension is still "jpg".
                        val picInfo = mutableMapOf<String, String>()
                        picInfo["pic_id"] = uploadedPic.picId.toString()
                        picInfo["pic_file_name"] = uploadedPic.picFileName
                        picInfo["pic_file_extension"] = "jpg"
                        if (uploadedPic.picIsTif) {
                            picInfo["pic_is_tif"] = "1"
                        } else {
                            picInfo["pic_is_tif"] = "0"
                        }
                        picInfo["upload_temp_url"] = uploadedPic.uploadTempUrl
                        if (uploadedPic.picIsPdf) {
                            picInfo["pic_is_pdf"] = "1"
                        } else {
                            picInfo["pic_is_pdf"] = "0"
                        }
                        uploadedPics.add(picInfo)
                    }
                }
            }
        }

        Log.i(logTag72, "reOrderUploadedImage - ${uploadedPics}")
        // If serialization throws, the error is logged and the method returns null instead of a
        // JSON string.
        try {
            val json = getGson().toJson(uploadedPics)
            return json
        } catch (e: Exception) {
            Log.e(logTag72, "Klaxon error - ${e}")
        }
        return null
    }

    var agreementFormInfo: List<Pair<String, String>>? = null

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: AgreementFormDataModel.TAG?) {
        // requireContext() throws when the fragment is detached, so the method does nothing once
        // the fragment is no longer added.
        if (!isAdded) return

        dismissDialogs(requireContext())
        this.errorMessage = errorMsg
        // errorCode is stored as draftId.
        this.draftId = errorCode
        // The retry action is replaced only when a redirect target is given. Otherwise the earlier
        // retry action stays.
        redirectTo?.let {
            setRetryAction(createRedirectAction(it))
        }

        showError(errorMsg, errorCode)
    }

    var isFirstTermsTenancy = false
    var isSecondTermsTenancy = false

    companion object {
        @JvmStatic
        fun newInstance(
            agreementBuyRents: String,
            agreementLeaseType: String,
            isWithAgency: Boolean,
            action: String,
            detailUrl: String
        ): AgreementInfoViewController {
            // These argument keys must match the keys used when the arguments are read back.
            return AgreementInfoViewController().apply {
                arguments = Bundle().apply {
                    putString("agreementBuyRents", agreementBuyRents)
                    putString("agreementLeaseType", agreementLeaseType)
                    putBoolean("isWithAgency", isWithAgency)

                    putString("action", action)
                    putString("detailUrl", detailUrl)
                }
            }
        }
    }
}
