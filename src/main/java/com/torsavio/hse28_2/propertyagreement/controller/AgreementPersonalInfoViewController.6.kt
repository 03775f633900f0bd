package com.torsavio.hse28_2.propertyagreement.controller

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import formbuilder.FormBuilder
import app.forms.Contact2

class AgreementPersonalInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate, AgreementFormDataModelDelegate {

    companion object {
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): AgreementPersonalInfoViewController {
            val fragment = AgreementPersonalInfoViewController()
            fragment.arguments = Bundle().apply {
                putString("type", type)
                putString("action", action)
                putString("detailUrl", detailUrl)
                putString("privacyProtection", desc)
            }
            return fragment
        }
    }

    val photoLimit = 4

    lateinit var logTag54: String
    @JvmField var agreementType: TYPE? = null
    lateinit var agreementItems: List<Contact2>

    // Form
    lateinit var formBuilder: FormBuilder
    lateinit var rv_property_agreement: RecyclerView
    var selectedIndex: Int? = null
    var selectedIndex2 = 0
    var focusIndex: Int? = null
    var infoTypeFormTag: Int? = null
    var contacts: List<Contact2>? = null
    lateinit var formSections: List<Pair<String, List<Pair<String, FormTag>>>>

    var hkidConfirmed = false

    /**
     * Starts empty and is replaced as a whole rather than mutated, so a reader holding the old map
     * never sees it change.
     */
    @JvmField var pickedUriIndices = emptyMap<Uri, Int>()

    val gsonLazy: Lazy<Gson> = lazy { GsonBuilder().i().create() }
    val altGsonLazy: Lazy<Gson> = lazy { Gson() }
    /**
     * Lazy because requireContext() throws before the fragment is attached; the first access must
     * come after attachment.
     */
    val infoItemsLazy: Lazy<List<ModeItem>> = lazy {
        listOf(
            ModeItem("personal", requireContext().getString(hk.com.squarefoot.app.R.string.agreement_contact_personal), true),
            ModeItem("company", requireContext().getString(hk.com.squarefoot.app.R.string.agreement_contact_company))
        )
    }
    val popActionLazy: Lazy<() -> Unit> = lazy { createPopAction() }

    private fun onPhoto2PickerClicked(photoPicker: ImagePickerFormElement, element: BaseFormElement<String>) {
        val picker = PickerFragment()
        picker.setDelegate(this)
        picker.setMultiSelect(false)
        picker.setMaxCount(photoPicker.getMaxCount())
        // The !! throws if the picker has no URI-indices provider, so every picker opened here
        // must have one set before it is tapped.
        picker.setUriIndices(photoPicker.getUriIndicesProvider()?.invoke()!!)
        photoPicker.getOnOpenPicker()?.invoke()
        // The position of the tapped picker is remembered so later picker and upload callbacks
        // know which element to update; checkPhotosUploaded also reads it.
        selectedIndex = element.H()
        // Ordinals are stored rather than the enum values, so reordering FormTag changes which
        // element these refer to.
        focusIndex = FormTag.IsHK_2.ordinal
        infoTypeFormTag = FormTag.InfoType_2.ordinal
        AppUtils.presentFragment(
            hk.com.squarefoot.app.R.id.agreement_personal_info_fragment_container,
            picker,
            parentFragmentManager
        )
    }

    private fun configureCompanyAddressField(field: FormCustomEditTextElement) {
        field.z0(requireContext().getString(hk.com.squarefoot.app.R.string.member_property_company_address))
        field.n0("(" + getString(hk.com.squarefoot.app.R.string.form_please_enter) + ")")
        field.i0(8388613)
        field.e0(false)
        field.G0(false)
        field.x0(1)
        field.s0(1)
        field.q0(6)
        field.T().add { value, _ ->
            field.setHasInput((value?.length ?: 0) > 0)
        }
    }

    private fun configureInfoType1Field(field: RadioButtonField) {
        field.i0(8388613)
        field.f0(false)
        field.e0(true)
        field.G0(!isAgencyType())
        field.setItems(getInfoItems())
        field.T().add { value, _ ->
            Log.i(logTag54, "InfoType_1: $value")
            // Labels follow the radio choice only while the field reports U(), the ID is not yet
            // confirmed and a value exists; after confirmation the choice no longer relabels
            // section 1.
            if (field.U() && !hkidConfirmed && value != null) {
                updateSectionLabels(value, "1")
            }
        }
    }

    private fun configureDeleteLandlordButton(button: FormButtonElement) {
        val label = String.format(
            getString(hk.com.squarefoot.app.R.string.agreement_contact_delete),
            getString(hk.com.squarefoot.app.R.string.agreement_landlord)
        )
        button.E0(label)
        button.G0(false)
        button.F0(ContextCompat.getColor(requireContext(), hk.com.squarefoot.app.R.color.color_red))
        button.Y(ContextCompat.getColor(requireContext(), hk.com.squarefoot.app.R.color.color_white))
        button.e0(true)
        // Clears the whole of section "3" rather than a single field.
        button.T().add { _, _ ->
            resetSection("3")
        }
    }

    /**
     * The Boolean from checkPhotosUploaded is discarded, so callers of this action cannot tell
     * whether uploads were complete.
     */
    private fun createUploadCheckAction(): () -> Unit = { checkPhotosUploaded() }

    private fun configureChineseNameField(field: FormCustomEditTextElement) {
        field.z0(getString(hk.com.squarefoot.app.R.string.agreement_contact_name) + "(" +
                getString(hk.com.squarefoot.app.R.string.form_translate_chi) + ")")
        field.n0(getString(hk.com.squarefoot.app.R.string.form_please_enter))
        field.i0(8388613)
        field.e0(false)
        field.G0(false)
        field.x0(1)
        field.s0(1)
        field.q0(6)
        field.T().add { value, _ ->
            field.setHasInput((value?.length ?: 0) > 0)
        }
    }

    private fun configureSection4Header(header: FormHeaderElement) {
        header.z0(getTypeLabel("4"))
        header.e0(false)
        header.G0(false)
        header.setRequired(true)
    }

    // Returns false and shows a dialog while a photo of the selected picker is still uploading or has failed
    private fun checkPhotosUploaded(): Boolean {
        if (selectedIndex == null) return true
        val photoPicker = formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement
        var allUploaded = true
        // Stops at the first image still uploading or failed, so at most one dialog is shown per
        // call even if several images are in that state.
        for ((uri, _) in photoPicker.getImageCounts()) {
            // An image with no status entry matches neither branch and counts as uploaded.
            val status = photoPicker.getImageNames()[uri]
            if (status == "PROGRESS") {
                allUploaded = false
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setTitle(requireContext().getString(hk.com.squarefoot.app.R.string.furniture_form_picture_not_ready))
                dialog.setIcon(hk.com.squarefoot.app.R.drawable.upload_to_cloud)
                dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    resources.getText(hk.com.squarefoot.app.R.string.common_confirm)
                ) { _, _ -> }
                dialog.show()
                break
            }
            if (status == "FAIL") {
                allUploaded = false
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setTitle(requireContext().getString(hk.com.squarefoot.app.R.string.photoPicker_upload_error))
                dialog.setIcon(hk.com.squarefoot.app.R.drawable.cloud_cross)
                dialog.setMessage(resources.getString(hk.com.squarefoot.app.R.string.furniture_form_picture_upload_again) + " ?")
                dialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    resources.getText(hk.com.squarefoot.app.R.string.common_cancel)
                ) { _, _ -> }
                dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    resources.getText(hk.com.squarefoot.app.R.string.common_confirm)
                ) { _, _ -> retryFailedUploads(photoPicker) }
                dialog.show()
                break
            }
        }
        if (!allUploaded) {
            // Scrolls so the unfinished picker is visible. For example, if u() returns 5, position
            // 4 is shown.
            rv_property_agreement.v1((formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).u() - 1)
        }
        return allUploaded
    }

    private fun configureEnglishNameField(field: FormCustomEditTextElement) {
        field.z0(getString(hk.com.squarefoot.app.R.string.agreement_contact_name) + "(" +
                getString(hk.com.squarefoot.app.R.string.form_translate_eng) + ")")
        field.n0(getString(hk.com.squarefoot.app.R.string.form_please_enter))
        field.i0(8388613)
        field.e0(false)
        field.G0(false)
        field.setNeedsValidation(true)
        field.x0(1)
        field.s0(1)
        field.q0(6)
        // Validation runs on every edit, not only on submit, so an error can appear while the user
        // is still typing.
        field.T().add { value, element ->
            field.setHasInput((value?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    private fun configureInfoType4Field(field: RadioButtonField) {
        field.i0(8388613)
        field.f0(false)
        field.e0(true)
        field.G0(false)
        field.setItems(getInfoItems())
        // Same rule as InfoType_1, but it relabels section "4".
        field.T().add { value, _ ->
            Log.i(logTag54, "InfoType_4: $value")
            if (field.U() && !hkidConfirmed && value != null) {
                updateSectionLabels(value, "4")
            }
        }
    }

    private fun configureCompanyNoField(field: FormCustomEditTextElement) {
        field.z0(getString(hk.com.squarefoot.app.R.string.agreement_contact_company_no))
        field.n0(getString(hk.com.squarefoot.app.R.string.form_please_enter))
        field.i0(8388613)
        field.e0(false)
        field.G0(false)
        field.setNeedsValidation(true)
        field.x0(1)
        field.s0(1)
        field.q0(5)
        // Validation runs on every edit, not only on submit, so an error can appear while the user
        // is still typing.
        field.T().add { value, element ->
            field.setHasInput((value?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    private fun configurePhoto4Picker(photoPicker: ImagePickerFormElement) {
        photoPicker.e0(false)
        photoPicker.Z(false)
        photoPicker.setAutoUpload(true)
        photoPicker.setShowCaption(false)
        photoPicker.setCoverMode(false)
        photoPicker.G0(false)
        photoPicker.setHeaderTitle(getHeaderTitle())
        // With four columns and a limit of four, all allowed photos fit in one row.
        photoPicker.setMaxCount(photoLimit)
        photoPicker.setSpanCount(4)
        // Opens a single-select picker for section 4; the remembered indices let the delegate
        // route the result back to this element.
        photoPicker.T().add { _, element ->
            val picker = PickerFragment()
            picker.setDelegate(this)
            picker.setMultiSelect(false)
            picker.setMaxCount(photoPicker.getMaxCount())
            picker.setUriIndices(photoPicker.getUriIndicesProvider()?.invoke()!!)
            photoPicker.getOnOpenPicker()?.invoke()
            selectedIndex = element.H()
            focusIndex = FormTag.IsHK_4.ordinal
            infoTypeFormTag = FormTag.InfoType_4.ordinal
            AppUtils.presentFragment(
                hk.com.squarefoot.app.R.id.agreement_personal_info_fragment_container,
                picker,
                parentFragmentManager
            )
        }
    }

    // Retry upload
    private fun retryFailedUploads(photoPickerFormElement: ImagePickerFormElement) {
        // A new map is built and set instead of editing the existing one, so the element receives
        // a fresh map.
        val retryExistingImages = mutableMapOf<Uri, String>()
        photoPickerFormElement.getImageNames().forEach { (uri, status) ->
            if (status == "FAIL") {
                // Failed images are marked as uploading before they are resubmitted, so a check
                // run during the retry shows the still-uploading dialog, not the failure one.
                retryExistingImages[uri] = "PROGRESS"
            } else {
                retryExistingImages[uri] = status
            }
        }
        photoPickerFormElement.setImageNames(retryExistingImages)

        // Every image is resubmitted, not only the failed ones. If no photo-picker model is
        // available, the statuses stay at "PROGRESS" and nothing is sent.
        getPhotoPickerModel()?.submitForm(
            PhotoPicker_DataModel.ACTION.create,
            PhotoPicker_DataModel.APPLICATION.property,
            photoPickerFormElement.getImageCounts(),
            photoPickerFormElement.getImageNames()
        )
    }

    private fun configureCompanyContactField(field: FormCustomEditTextElement) {
        field.z0(getString(hk.com.squarefoot.app.R.string.agreement_contact_company_contact))
        field.n0(getString(hk.com.squarefoot.app.R.string.form_please_enter))
        field.i0(8388613)
        field.e0(false)
        field.G0(false)
        field.setNeedsValidation(true)
        field.x0(1)
        field.s0(1)
        field.q0(5)
        // Unlike the other text fields, input tracking and validation are handled by
        // onCompanyContactChanged.
        field.T().add { value, element ->
            onCompanyContactChanged(field, this, value, element)
        }
    }
}
