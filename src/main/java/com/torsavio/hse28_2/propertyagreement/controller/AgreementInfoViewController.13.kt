package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import androidx.appcompat.widget.i_2
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import app.search.RedirectDestination
import estate2.Estate
import estate2.State2

class AgreementInfoViewController : ErrorHandlingFragment(), AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {

    var addressStateId: String? = null
    var estateLatLng: LatLng? = null
    lateinit var formBuilder: FormBuilder
    var selectedEstate: Estate? = null
    var errorMessage: String? = null
    var errorCode: String? = null
    var secondTermsTenancy = false
    var keyPicIds: Map<Uri, Int>? = null
    var activeFormItemId: Int? = null

    fun populateStateOptions(states: List<State2>) {
        val optionList = ArrayList<CategoryItem2>()
        // The N/A entry is always at index 0, so a size above 1 means at least one real state was
        // added.
        optionList.add(0, CategoryItem2("", "N/A"))
        for (state in states) {
            // States with both names empty are skipped; with both present the label is English, a
            // dash, then the other name, e.g. "A" and "B" give "A-B".
            if (state.stateNameEng.length > 0 && state.stateName.length > 0) {
                optionList.add(
                    CategoryItem2(state.stateId, state.stateNameEng + "-" + state.stateName)
                )
            } else if (state.stateName.length > 0 && state.stateNameEng.length == 0) {
                optionList.add(CategoryItem2(state.stateId, state.stateName))
            } else if (state.stateName.length == 0 && state.stateNameEng.length > 0) {
                optionList.add(CategoryItem2(state.stateId, state.stateNameEng))
            }
        }
        // Null when addressStateId is null or matches no option, which falls back to N/A below.
        var defaultState = optionList.firstOrNull { it.id == addressStateId }

        val stateElement = formBuilder.getElement(FormTag.addressStateId.ordinal) as g0_2
        stateElement.G0(if (optionList.size > 1) true else false)

        if (defaultState == null) {
            // A fresh N/A item is set here rather than the list's first entry.
            stateElement.E0(CategoryItem2("", "N/A", null))
            (stateElement.m() as? i_2)?.setText("N/A")
        } else {
            stateElement.E0(defaultState)
            (stateElement.m() as? i_2)?.setText(defaultState.name)
        }
        stateElement.Z0(optionList)
    }

    override fun didCalculateEndDate(endDate: String, desc: String) {
        val reminderElement =
            formBuilder.getElement(FormTag.leaseDurationReminder.ordinal) as SpannableFormElement
        reminderElement.G0(true)
        reminderElement.z0(desc)
        (formBuilder.getElement(FormTag.leaseEndDate.ordinal) as FormCustomEditTextElement).E0(endDate)
    }

    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        AppUtils.dismissLoading(this)
        // Throws if no photo element was recorded as active before the upload failed, so the
        // upload flow must set activeFormItemId first.
        val photoElement = formBuilder.getElement(activeFormItemId!!) as ImagePickerFormElement
        // Uploads still in progress are marked as failed
        val updatedStatus = LinkedHashMap<Uri, String>()
        // Builds a new map and assigns it before firing the listener, so the listener reads the
        // updated statuses; other statuses are copied unchanged.
        for ((uri, status) in photoElement.uploadStatus) {
            if (status == "PROGRESS") {
                updatedStatus[uri] = "FAIL"
                continue
            }
            updatedStatus[uri] = status
        }
        photoElement.uploadStatus = updatedStatus
        photoElement.onUploadStatusChanged?.invoke()
        // Loading is cleared and statuses updated even when detached, but the dialog needs
        // requireContext(), which throws once the fragment is no longer added.
        if (isAdded) {
            AppUtils.showAlertDialog(
                this,
                requireContext(),
                getString(R.string.photoPicker_upload_error),
                errorMsg,
                R.drawable.cloud_cross,
                resources.getString(R.string.common_confirm),
                resources.getString(R.string.common_delete),
                resources.getString(R.string.furniture_form_picture_upload_again),
                onConfirm = photoUploadDeleteAction(),
                onCancel = photoUploadRetryAction()
            )
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: RedirectDestination?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementFormInfoDataModel.TAG?
    ) {
        // When detached nothing runs, including dismissing the loading indicator.
        if (isAdded) {
            AppUtils.dismissLoading(this)
            errorMessage = errorMsg
            this.errorCode = errorCode
            // The dismiss action is installed before the dialog is shown, and only when a redirect
            // is given.
            if (redirectTo != null) {
                setErrorDismissAction(redirectAction(redirectTo))
            }
            showErrorDialog(errorMsg, errorCode)
        }
    }

    override fun didGetEstatenameBycatId(estate: Estate) {
        if(isAdded) {
            selectedEstate = estate
            // Uses addressStateId to choose the preselected state, so that id must be set before
            // this call.
            populateStateOptions(estate.estateInfo.states)
            val addressCatIdElement =
                formBuilder.getElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement
            addressCatIdElement.E0(estate.estateName)
            // For a second-term tenancy the estate and address fields are both disabled and
            // hidden.
            addressCatIdElement.isEnabled = !secondTermsTenancy
            addressCatIdElement.setContainerVisible(!secondTermsTenancy)
            val addressChiElement =
                formBuilder.getElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement
            addressChiElement.E0(estate.estateInfo.nameChi)
            addressChiElement.isEnabled = !secondTermsTenancy
            addressChiElement.setContainerVisible(!secondTermsTenancy)
            val addressEngElement =
                formBuilder.getElement(FormTag.addressEng.ordinal) as FormCustomEditTextElement
            addressEngElement.E0(estate.estateInfo.nameEng)
            addressEngElement.isEnabled = !secondTermsTenancy
            addressEngElement.setContainerVisible(!secondTermsTenancy)
            val resetButtonElement =
                formBuilder.getElement(FormTag.AddressReset.ordinal) as c_2
            resetButtonElement.G0(!secondTermsTenancy)

            estateLatLng = LatLng(estate.estateInfo.latitude.toDouble(), estate.estateInfo.longitude.toDouble())
            setAddressFieldsHidden(false)
        }
    }
}
